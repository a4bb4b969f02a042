/*
 * Binds the activity publicId so callers pass only a messageId to the view model's jumpToMessage.
 */
package com.rennolix.app.feature.activities

internal class JumpToMessageAction(
    private val viewModel: ActivityChatViewModel,
    private val publicId: String
) : (Long) -> Unit {
    override fun invoke(messageId: Long) {
        viewModel.jumpToMessage(publicId, messageId)
    }
}
