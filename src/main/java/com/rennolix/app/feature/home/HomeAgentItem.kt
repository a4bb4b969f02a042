/*
 * Renders one lazy-list item for the home agent. When the draft's editor is closed it shows a
 * collapsed entry, otherwise the full AgentCard. Its callbacks are built from the shared
 * HomeDraftState and onStartAgent and read the draft text only when invoked. The draft is cleared
 * only once a non-blank message is passed on.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

internal class HomeAgentItem(
    private val homeDraft: HomeDraftState,
    private val onStartAgent: (String) -> Unit,
    private val city: String,
    private val onOpenDemand: () -> Unit,
    private val onOpenActivities: () -> Unit,
    private val onVoiceMessage: (String) -> Unit,
    private val focusRequester: FocusRequester
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Each branch is its own group, so toggling editorOpen drops the other branch's remembered
        // handlers rather than reusing them in the wrong slots.
        if (!homeDraft.editorOpen) {
            // Opening from the collapsed entry starts the agent with an empty message.
            val onOpenEntry = remember(onStartAgent) { { onStartAgent("") } }
            HomeAssistantEntry(onOpenEntry)
        } else {
            val onPublish = remember(homeDraft, onStartAgent) {
                {
                    val message = homeDraft.text.trim().toString()
                    // Text that trims to empty does nothing and leaves the draft as typed.
                    if (message.isNotEmpty()) {
                        // The message is already copied out, so clearing the draft first does not
                        // change what onStartAgent receives.
                        homeDraft.clear()
                        onStartAgent(message)
                    }
                }
            }
            // Sends a fixed preset prompt, whatever the draft holds.
            val onRecommend = remember(onStartAgent) { { onStartAgent("\u6211\u60f3\u63a5\u5355\uff0c\u770b\u770b\u9644\u8fd1\u6709\u4ec0\u4e48\u53ef\u4ee5\u63a5\u7684\u4efb\u52a1") } }
            val onClose = remember(homeDraft) { homeDraft::collapse }
            val onSearch = remember(homeDraft, onStartAgent) {
                {
                    // Falls back to the scene prompt when nothing was typed.
                    val typed = homeDraft.text.trim().toString()
                    // For example, if only spaces were typed and a scene is set, that scene's
                    // prompt is sent; with no scene the message is empty and the check below skips
                    // the call.
                    val message = if (typed.isBlank()) homeDraft.scene?.prompt ?: "" else typed
                    if (!message.isBlank()) {
                        homeDraft.clear()
                        onStartAgent(message)
                    }
                }
            }
            AgentCard(
                draft = homeDraft,
                city = city,
                onPublish = onPublish,
                onHire = onOpenDemand,
                onRecommend = onRecommend,
                onFindTasks = onOpenActivities,
                onClose = onClose,
                onSearch = onSearch,
                onVoiceMessage = onVoiceMessage,
                focusRequester = focusRequester,
            )
        }
    }
}
