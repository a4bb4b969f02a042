/*
 * Holds one decoded page of chat participants; a payload missing either field still decodes, with
 * an empty list and a null nextBeforeId.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatParticipantPage(
    val participants: List<ActivityChatParticipant> = emptyList(),
    val nextBeforeId: Long? = null
)
