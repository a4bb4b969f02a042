/*
 * Renders one chat message as a column of stacked blocks, plus the approve/reject card for write
 * actions the assistant asks to perform. AgentBubble checks the message's optional fields to
 * decide which blocks appear, and sends every user action to AgentChatViewModel with the message
 * id. Besides the message itself it collects three view-model flows that every bubble shares: the
 * full message list, the current rejection and the commitment text. Only the commitment checkbox
 * and the trace expander are held in the composition, so both start fresh whenever the bubble
 * re-enters composition.
 */
package com.rennolix.app.feature.agent

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.MarkdownText
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.accent
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.network.AgentAttachment

/**
 * Blocks are drawn in a fixed order: thinking or placeholder, text, copy row, attachments,
 * confirmation, guides, draft, submission result, rejection, trace chip, hosted signup, generated
 * cover and the user copy button. Each block appears only when its field is set, so one message
 * can show several at once.
 */
@Composable
private fun AgentBubble(
    message: AgentMessage,
    viewModel: AgentChatViewModel,
    modifier: Modifier = Modifier,
) {
    val isUser = message.fromUser
    val context = LocalContext.current
    // True when the message has thinking or attachments; in that case a blank text bubble is
    // skipped and the bubble loses its 300dp width cap so it can line up with those blocks.
    val showContentBlocks = message.thinking != null || message.attachments.isNotEmpty()
    // These helpers bind message.id so the lambdas below stay short; publishGuideDraft calls the
    // same publishDraft as the draft card, so retrying from an error guide re-runs this message's
    // ordinary publish.
    fun thinkingHeaderClick() = viewModel.onThinkingHeaderClick(message.id)
    fun respondConfirmation(approved: Boolean) = viewModel.respondToConfirmation(message.id, approved)
    fun updateDraft(draft: PublishDraft) = viewModel.updateDraft(message.id, draft)
    fun commitDraft() = viewModel.commitDraft(message.id)
    fun publishDraft() = viewModel.publishDraft(message.id)
    fun dismissDraft() = viewModel.dismissDraft(message.id)
    fun clearListingCover() = viewModel.clearListingCover(message.id)
    fun submitManualReview() = viewModel.submitManualReview(message.id)
    fun discardRejection() = viewModel.discardRejection(message.id)
    fun confirmCommitment() = viewModel.confirmCommitment(message.id)
    fun publishGuideDraft() = viewModel.publishDraft(message.id)
    fun dismissGuide() = viewModel.dismissGuide(message.id)
    // These flows belong to the view model rather than to this message, so every bubble reads the
    // same values, and collection pauses while the lifecycle is below STARTED.
    val messages by viewModel.messages.collectAsStateWithLifecycle()
    val rejection by viewModel.rejection.collectAsStateWithLifecycle()
    val commitmentText by viewModel.commitmentText.collectAsStateWithLifecycle()
    // The checkbox lives only in composition, not in the view model, so it starts unchecked and is
    // lost when this bubble leaves composition.
    var commitmentChecked by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = Spacing.m),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        val thinking = message.thinking
        // Thinking wins over the placeholder: an assistant message in PLACEHOLDER state that
        // already has thinking shows only the thinking panel.
        if (!isUser && thinking != null) {
            AgentThinkingPanel(
                thinking = thinking,
                onToggle = { thinkingHeaderClick() },
            )
        } else if (!isUser && message.renderState == AgentMessageRenderState.PLACEHOLDER) {
            AgentPlaceholderBubble(text = message.text)
        }
        // For example, an assistant message with thinking and blank text skips the bubble, while a
        // user message always shows it, even with blank text.
        if (isUser || !showContentBlocks || message.text.isNotBlank()) {
            // Plain text bubbles are capped at 300dp wide; with content blocks present the cap is
            // dropped and the bubble takes its natural width.
            Box(
                modifier = Modifier
                    .let { base ->
                        if (showContentBlocks) base else base.widthIn(max = 300.dp)
                    }
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isUser) accent else card)
                    .padding(horizontal = Spacing.m, vertical = 10.dp),
            ) {
                SelectionContainer {
                    MarkdownText(
                        text = message.text,
                        color = if (isUser) Color.White else ink,
                        style = RennolixType.body,
                    )
                }
            }
        }
        // Assistant messages get a copy row only once they reach RESULT state with non-blank text,
        // so placeholders and empty replies cannot be copied.
        if (!isUser && message.renderState == AgentMessageRenderState.RESULT && message.text.isNotBlank()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
            ) {
                CopyMessageButton(
                    text = message.text,
                    onCopy = { viewModel.recordCopy(message.id) },
                )
            }
        }
        // Each attachment asks the view model for a URL and gets it back through a callback, which
        // then opens it with an external viewer.
        message.attachments.forEach { attachment: AgentAttachment ->
            AgentAttachmentPreview(
                attachment = attachment,
                onOpen = {
                    viewModel.openAttachment(attachment.id) { url ->
                        runCatching {
                            // runCatching swallows any exception from parsing or starting the
                            // activity, such as no installed app being able to view the URL, so a
                            // bad link does nothing instead of crashing.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                    }
                },
            )
        }
        message.confirmation?.let { confirmation ->
            AgentWriteConfirmationCard(
                confirmation = confirmation,
                onRespond = { approved -> respondConfirmation(approved) },
            )
        }
        // Error guides offer a retry of the publish; the commitment guide carries its own card.
        message.guide?.takeIf { it.kind == GuideKind.ERROR }?.let { guide ->
            PublishGuideBanner(
                guide = guide,
                onRealname = {},
                onRetry = { publishGuideDraft() },
                onDismiss = { dismissGuide() },
            )
        }
        // The commitment guide passes an empty retry handler and wires in the shared commitment
        // text, the local checkbox state and confirmCommitment for its publish button.
        message.guide?.takeIf { it.kind == GuideKind.COMMITMENT }?.let { prompt ->
            PublishGuideBanner(
                guide = prompt,
                onRealname = {},
                onRetry = {},
                onDismiss = { dismissGuide() },
                commitmentText = commitmentText,
                commitmentChecked = commitmentChecked,
                onCheckedChange = { commitmentChecked = it },
                onPublishClick = { confirmCommitment() },
            )
        }
        // Dismissed drafts are hidden entirely; their data stays on the message.
        message.draft?.takeIf { !it.dismissed }?.let { draft ->
            val actions = publishActions(messages, message.id)
            PublishConfirmCard(
                draft = draft,
                onChange = { updated -> updateDraft(updated) },
                onCommit = { commitDraft() },
                onConfirm = { publishDraft() },
                onCancel = { dismissDraft() },
                isSaving = actions.submitting,
                isBusy = actions.confirmLocked,
                hasCover = message.coverUrl != null,
                coverUploading = message.coverUploading,
                onPickCover = { resolver: ContentResolver, uri: Uri ->
                    viewModel.selectListingCover(message.id, resolver, uri)
                },
                onDismissCover = { clearListingCover() },
            )
        }
        message.result?.let { submission ->
            AgentPublishSubmissionCard(
                state = submission,
                previewImage = message.coverUrl,
                onRetryStatus = { viewModel.refreshResults() },
                onSubmitManualReview = { submitManualReview() },
            )
        }
        // rejection is one view-model-wide value. It shows only under messages whose draft exists
        // and is not dismissed; a null draft compares null to false and hides it. Choosing
        // back-to-edit dismisses the draft, which also hides both this card and the draft card.
        rejection?.takeIf { message.draft?.dismissed == false }?.let { rejection ->
            AgentPublishRejectionCard(
                state = rejection,
                onBackToEdit = { dismissDraft() },
                onDiscard = { discardRejection() },
            )
        }
        if (!isUser) {
            // remember inside this branch keeps the expanded flag per assistant bubble; it starts
            // collapsed, and the chip toggles it.
            var frameworkExpanded by remember { mutableStateOf(false) }
            CollapseFrameworkChip(
                trace = message.agentTrace,
                expanded = frameworkExpanded,
                onClick = { frameworkExpanded = !frameworkExpanded },
            )
            AnimatedVisibility(visible = frameworkExpanded) {
                AgentTraceDetails(trace = message.agentTrace)
            }
        }
        message.hostedSignupDraft?.let { draft ->
            AgentHostedSignupCard(
                state = draft,
                onUpdate = { updated -> viewModel.updateHostedSignupDraft(message.id, updated) },
                onConfirm = { viewModel.confirmHostedSignup(message.id) },
                onSuccessPresented = { viewModel.consumeHostedSignupFeedback(message.id) },
            )
        }
        message.generatedCover?.let { result ->
            AgentCoverResultCard(
                result = result,
                onRegenerate = {},
                onUseWatermark = {},
                onPublish = {},
            )
        }
        // User messages get their copy button at the end of the column, and only in USER_TEXT
        // state.
        if (isUser && message.renderState == AgentMessageRenderState.USER_TEXT) {
            CopyMessageButton(
                text = message.text,
                onCopy = { viewModel.recordCopy(message.id) },
            )
        }
    }
}

// Asks the user to approve or reject a write action requested by the assistant;
// onRespond receives true for approval and false for rejection.
@Composable
internal fun AgentWriteConfirmationCard(
    confirmation: AgentConfirmation,
    onRespond: (Boolean) -> Unit,
) {
    // The request supplies the summary, the action name and the parameter list shown to the user
    // before they decide.
    val request = confirmation.request
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(card)
            .padding(Spacing.m),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        Text("确认助手操作", color = warmInk, style = RennolixType.pageTitle)
        Text(request.summary, color = ink, style = RennolixType.body)
        Text(request.action, color = ink2, style = RennolixType.caption)
        // One line per parameter, in the iteration order of params; an empty params list adds no
        // lines.
        request.params.forEach { (key, value) ->
            Text("$key · $value", color = ink, style = RennolixType.body)
        }
        // Only PENDING offers buttons, so a decision can be sent only while the request is
        // pending; every other status replaces the buttons with a fixed caption.
        when (confirmation.status) {
            AgentConfirmationStatus.PENDING -> {
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
                    // Reject comes first and approve second; both are icon-only, and the icons
                    // carry no content description.
                    TextButton(
                        onClick = { onRespond(false) },
                        content = { Icon(Icons.Default.Close, contentDescription = null) },
                    )
                    TextButton(
                        onClick = { onRespond(true) },
                        content = { Icon(Icons.Default.Check, contentDescription = null) },
                    )
                }
            }
            AgentConfirmationStatus.SENDING ->
                Text("正在提交决定…", color = ink2, style = RennolixType.caption)
            AgentConfirmationStatus.APPROVED ->
                Text("已同意，执行结果将在对话中显示", color = ink2, style = RennolixType.caption)
            AgentConfirmationStatus.REJECTED ->
                Text("已拒绝", color = ink2, style = RennolixType.caption)
            AgentConfirmationStatus.EXPIRED ->
                Text("确认已过期", color = ink2, style = RennolixType.caption)
            AgentConfirmationStatus.CLOSED ->
                Text("本轮对话已结束", color = ink2, style = RennolixType.caption)
            // FAILED means the client cannot tell whether the server received the decision, so the
            // caption points the user to the conversation result rather than offering a resend.
            AgentConfirmationStatus.FAILED ->
                Text(
                    "未能确认服务端是否收到决定，请查看本轮对话结果",
                    color = ink2,
                    style = RennolixType.caption,
                )
        }
    }
}
