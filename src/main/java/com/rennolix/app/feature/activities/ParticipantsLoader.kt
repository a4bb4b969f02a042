/*
 * Suspending function object that fetches one participant page for a search query and cursor,
 * binding the activity publicId for viewModel.participants.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityChatParticipantPage

private class ParticipantsLoader(
    private val viewModel: ActivityChatViewModel,
    private val publicId: String
) : suspend (String, Long) -> ActivityChatParticipantPage {
    override suspend fun invoke(query: String, cursor: Long): ActivityChatParticipantPage =
        viewModel.participants(publicId, query, cursor)
}
