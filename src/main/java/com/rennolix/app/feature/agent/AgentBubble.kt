/*
 * Renders one chat message as a column that hugs the right edge for user messages and the left
 * edge for assistant ones. The view model owns all message state, and every control here reports
 * back to AgentChatViewModel with message.id, so this composable only reads the message and
 * forwards events. The caller supplies the rejection, the busy flags and the commitment text
 * instead of taking them from the message. Whether the draft card, rejection box and guide banner
 * appear depends on one check: a draft must exist and must not be dismissed.
 */
package com.rennolix.app.feature.agent

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.MarkdownText
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.feature.market.fieldCaption

// Draws a single chat message with its attachments, thinking panel,
// confirmation card, publish result and publish draft.
@Composable
internal fun AgentBubble(
    message: AgentMessage,
    model: AgentChatViewModel,
    rejection: ContentRejection?,
    onOpenListing: (Long) -> Unit,
    manualReviewBusy: Boolean,
    onOpenRealname: () -> Unit,
    commitmentText: String,
    submitting: Boolean,
    confirmLocked: Boolean,
) {
    // Read once during composition, because the click lambdas below run outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (message.fromUser) Alignment.End else Alignment.Start,
    ) {
        // Corners run top-start, top-end, bottom-end, bottom-start, so the small 4dp corner sits
        // at the bottom on whichever side the bubble is aligned to.
        val shape = when {
            message.fromUser -> RoundedCornerShape(16.dp, 16.dp, 4.dp, 16.dp)
            else -> RoundedCornerShape(16.dp, 16.dp, 16.dp, 4.dp)
        }
        val innerPadding = androidx.compose.foundation.layout.PaddingValues(
            horizontal = 14.dp,
            vertical = 10.dp,
        )
        // Only user messages get the warm orange fill; assistant messages use the card colour.
        val useWarmTextBox = message.fromUser
        // Both text branches share this modifier. The clip comes before the background so the fill
        // follows the rounded shape. The padding comes last so the text sits inside the border.
        val bubbleModifier = Modifier
            .widthIn(max = 280.dp)
            .clip(shape)
            .background(
                when {
                    useWarmTextBox -> warmOrangeSoft
                    else -> card
                },
            )
            .border(1.dp, warmLine, shape)
            .padding(innerPadding)

        // 附件列表，点击打开
        for (attachment in message.attachments) {
            // Attachments are drawn above the text bubble and outside it, one tappable row each.
            Text(
                "\uD83D\uDCCE ${attachment.displayName}",
                color = brand,
                modifier = Modifier
                    .padding(Spacing.s)
                    .clickable {
                        // The view model resolves the attachment id to a URL through a callback.
                        // runCatching swallows a failed launch, such as no app able to handle the
                        // URL, so the tap then does nothing.
                        model.openAttachment(attachment.id) { url ->
                            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                        }
                    },
            )
        }

        // User text is always drawn as plain text, even when blank. Assistant text is rendered as
        // markdown and skipped when blank, so a message that carries only cards shows no empty
        // bubble.
        if (message.fromUser) {
            Text(
                text = message.text,
                style = RennolixType.body,
                color = warmInk,
                modifier = bubbleModifier,
            )
        } else if (message.text.isNotBlank()) {
            MarkdownText(
                text = message.text,
                modifier = bubbleModifier,
                style = RennolixType.body,
                color = ink,
            )
        }

        // For user messages the thinking panel goes right under the text. Assistant messages draw
        // the same panel later, below the result card, so each message shows it at most once.
        message.thinking?.takeIf { message.fromUser }?.let { thinking ->
            AgentThinkingPanel(
                thinking = thinking,
                onToggle = { model.onThinkingHeaderClick(message.id) },
                modifier = Modifier.padding(top = Spacing.s),
            )
        }

        // The approve flag from the card is passed straight to the view model together with this
        // message's id.
        message.confirmation?.let { confirmation ->
            AgentWriteConfirmationCard(
                confirmation = confirmation,
                onRespond = { approve -> model.respondToConfirmation(message.id, approve) },
            )
        }

        // 发布结果卡
        val result = message.result
        if (result != null) {
            // The result card only receives onOpenListing; opening a listing is handled by the
            // caller, not the view model.
            PublishResultCard(
                result = result,
                onOpen = onOpenListing,
                modifier = Modifier.padding(top = Spacing.s),
            )
        }

        // 助手消息下方的思考面板
        if (!message.fromUser) {
            message.thinking?.let { thinking ->
                AgentThinkingPanel(
                    thinking = thinking,
                    onToggle = { model.onThinkingHeaderClick(message.id) },
                    modifier = Modifier.padding(top = Spacing.s),
                )
            }
        }

        // 发布草稿确认卡
        val draft = message.draft
        // A dismissed draft hides the confirm card and also the rejection box and guide banner,
        // since both are nested in this branch.
        if (draft != null && !draft.dismissed) {
            // Saving and locking come from the caller's flags. A cover counts as present only when
            // coverUrl is non-null, even while a new cover is still uploading.
            PublishConfirmCard(
                draft = draft,
                onChange = { draft2 -> model.updateDraft(message.id, draft2) },
                onCommit = { model.commitDraft(message.id) },
                onConfirm = { model.publishDraft(message.id) },
                onCancel = { model.dismissDraft(message.id) },
                isSaving = submitting,
                isBusy = confirmLocked,
                hasCover = message.coverUrl != null,
                coverUploading = message.coverUploading,
                onPickCover = { resolver, uri ->
                    model.selectListingCover(message.id, resolver, uri)
                },
                onDismissCover = { model.clearListingCover(message.id) },
                modifier = Modifier.padding(top = Spacing.s),
            )

            // 结构化内容拒绝
            rejection?.let { rej ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Spacing.s)
                        .clip(RoundedCornerShape(12.dp))
                        .background(card)
                        .padding(Spacing.m),
                ) {
                    // Shows the overall rejection text first, then one caption line per reason.
                    Text(
                        rej.message,
                        style = RennolixType.body,
                        color = ink,
                    )
                    rej.reasons.forEach { reason ->
                        Spacer(Modifier.height(Spacing.xs))
                        // Each reason line joins the field caption, a full-width colon, the
                        // description and the label in full-width brackets. For example, a reason
                        // with description D and label L gives "caption：D（L）".
                        Text(
                            "${fieldCaption(reason.field)}：${reason.description}（${reason.label}）",
                            style = RennolixType.caption,
                            color = ink2,
                        )
                    }
                    Spacer(Modifier.height(Spacing.s))
                    // All three actions are disabled together while a manual review request is
                    // running. Editing takes no message id, while retry and discard pass this
                    // message's id.
                    Row {
                        TextButton(
                            onClick = { model.editAfterRejection() },
                            enabled = !manualReviewBusy,
                        ) {
                            Text("修改后重新生成")
                        }
                        TextButton(
                            onClick = { model.submitManualReview(message.id) },
                            enabled = !manualReviewBusy,
                        ) {
                            Text("直接重试")
                        }
                        TextButton(
                            onClick = { model.discardRejection(message.id) },
                            enabled = !manualReviewBusy,
                        ) {
                            Text("放弃")
                        }
                    }
                }
            }

            // 发布引导横幅
            message.guide?.let { guide ->
                val checked = remember { mutableStateOf(false) }
                // The commitment checkbox state is remembered locally rather than in the view
                // model, so it starts unchecked again whenever the banner leaves composition.
                // Retry reuses publishDraft, the same call as the draft card's confirm.
                PublishGuideBanner(
                    guide = guide,
                    onRealname = onOpenRealname,
                    onRetry = { model.publishDraft(message.id) },
                    onDismiss = { model.dismissGuide(message.id) },
                    commitmentText = commitmentText,
                    onPublishClick = { model.confirmCommitment(message.id) },
                    commitmentChecked = checked.value,
                    onCheckedChange = { checked.value = it },
                )
            }
        }
    }
}
