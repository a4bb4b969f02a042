package com.rennolix.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.focus.FocusRequester

/**
 * Lazy list item for the agent area. It shows a compact entry while the draft editor is closed and
 * the full AgentCard while it is open.
 */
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
        val composer = currentComposer
        // Each branch has its own replace group key. Toggling editorOpen therefore drops the other
        // branch's remembered handlers rather than reusing them in the wrong slots.
        if (!homeDraft.editorOpen) {
            composer.startReplaceGroup(1099032879)
            composer.startReplaceGroup(1698022341)
            val entryKeyChanged = composer.changed(onStartAgent)
            var onOpenEntry = composer.rememberedValue()
            if (entryKeyChanged || onOpenEntry === Composer.Empty) {
                // The compact entry always starts the agent with an empty message and ignores the
                // draft.
                onOpenEntry = { onStartAgent("") }
                composer.updateRememberedValue(onOpenEntry)
            }
            composer.endReplaceGroup()
            HomeAssistantEntry(onOpenEntry as () -> Unit)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(1099173402)
            composer.startReplaceGroup(1698029503)
            // Rebuilt when either captured value changes: the draft instance or onStartAgent.
            val publishKeysChanged = composer.changedInstance(homeDraft) or composer.changed(onStartAgent)
            var onPublish = composer.rememberedValue()
            if (publishKeysChanged || onPublish === Composer.Empty) {
                onPublish = {
                    val message = homeDraft.text.trim().toString()
                    if (message.isNotEmpty()) {
                        homeDraft.clear()
                        onStartAgent(message)
                    }
                }
                composer.updateRememberedValue(onPublish)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(1698042167)
            val recommendKeyChanged = composer.changed(onStartAgent)
            var onRecommend = composer.rememberedValue()
            if (recommendKeyChanged || onRecommend === Composer.Empty) {
                // Sends a fixed preset message. The draft is neither read nor cleared.
                onRecommend = { onStartAgent("\u6211\u60f3\u63a5\u5355\uff0c\u770b\u770b\u9644\u8fd1\u6709\u4ec0\u4e48\u53ef\u4ee5\u63a5\u7684\u4efb\u52a1") }
                composer.updateRememberedValue(onRecommend)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(1698047044)
            val closeKeyChanged = composer.changedInstance(homeDraft)
            var onClose = composer.rememberedValue()
            if (closeKeyChanged || onClose === Composer.Empty) {
                // Bound to this draft instance. A different draft rebinds the close handler.
                onClose = homeDraft::collapse
                composer.updateRememberedValue(onClose)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(1698049485)
            val searchKeysChanged = composer.changedInstance(homeDraft) or composer.changed(onStartAgent)
            var onSearch = composer.rememberedValue()
            if (searchKeysChanged || onSearch === Composer.Empty) {
                // Examples: with a scene prompt P, blank input "  " sends P. Typed "abc" sends
                // "abc" even when a scene exists. Blank input with no scene, or with a blank
                // prompt, sends nothing and keeps the draft. Typed text is trimmed; the scene
                // prompt is sent as is.
                onSearch = {
                    // Falls back to the scene prompt when nothing was typed.
                    val typed = homeDraft.text.trim().toString()
                    val message = if (typed.isBlank()) homeDraft.scene?.prompt ?: "" else typed
                    if (!message.isBlank()) {
                        homeDraft.clear()
                        onStartAgent(message)
                    }
                }
                composer.updateRememberedValue(onSearch)
            }
            composer.endReplaceGroup()
            AgentCard(
                draft = homeDraft,
                city = city,
                onPublish = onPublish as () -> Unit,
                onHire = onOpenDemand,
                onRecommend = onRecommend as () -> Unit,
                onFindTasks = onOpenActivities,
                onClose = onClose as () -> Unit,
                onSearch = onSearch as () -> Unit,
                onVoiceMessage = onVoiceMessage,
                focusRequester = focusRequester,
            )
            composer.endReplaceGroup()
        }
    }
}
