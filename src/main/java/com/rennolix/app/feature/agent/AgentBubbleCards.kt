/*
 * Composable cards drawn inside an assistant chat bubble, covering the loading placeholder,
 * message copying, attachments, publish results and rejections, execution traces, hosted signup
 * and generated covers. No card keeps remembered state. Each reads what it shows from its
 * parameters and reports taps through plain callbacks, so its contents change only when the caller
 * passes new values. Most cards clip to the shared cardShape before drawing their background, so
 * the fill follows the rounded corners.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.CardLightButton
import com.rennolix.app.core.designsystem.ListingCover
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixSecondaryButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.paper
import com.rennolix.app.core.designsystem.risk
import com.rennolix.app.core.designsystem.trust
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.network.AgentAttachment
import com.rennolix.app.feature.market.fieldCaption

// Cards drawn inside one assistant bubble; each takes its state and plain callbacks.

private val cardShape = RoundedCornerShape(12.dp)

/** 助手还没有内容时的占位气泡：转圈加说明（无说明时用「正在分析需求…」）。 */
@Composable
internal fun AgentPlaceholderBubble(text: String) {
    Row(
        modifier = Modifier
            .clip(cardShape)
            .background(card)
            .padding(horizontal = Spacing.m, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        CircularProgressIndicator(modifier = Modifier.size(14.dp), color = brand, strokeWidth = 2.dp)
        // Whitespace-only text counts as blank too, so it also shows AgentChatCopy.ANALYZING.
        Text(text.ifBlank { AgentChatCopy.ANALYZING }, color = ink2, style = RennolixType.caption)
    }
}

/** 复制按钮：把 [text] 放进剪贴板，再回调 [onCopy]。 */
@Composable
internal fun CopyMessageButton(text: String, onCopy: () -> Unit) {
    // Read during composition because the onClick lambda is not composable.
    val clipboard = LocalClipboardManager.current
    // The clipboard is written before onCopy runs, so the callback fires only after the text is in
    // place.
    TextButton(
        onClick = {
            clipboard.setText(AnnotatedString(text))
            onCopy()
        },
    ) {
        // No content description is set because the 复制 label next to the icon already names the
        // action.
        Icon(Icons.Outlined.ContentCopy, contentDescription = null, modifier = Modifier.size(14.dp), tint = ink2)
        Text("复制", modifier = Modifier.padding(start = Spacing.xs), color = ink2, style = RennolixType.caption)
    }
}

/** 一条附件：文件名和大小，点按打开。 */
@Composable
internal fun AgentAttachmentPreview(attachment: AgentAttachment, onOpen: () -> Unit) {
    // clickable comes after clip and border but before padding, so the whole padded area is
    // tappable and the ripple stays inside the rounded shape.
    Row(
        modifier = Modifier
            .clip(cardShape)
            .background(card)
            .border(1.dp, warmLine, cardShape)
            .clickable(onClick = onOpen)
            .padding(horizontal = Spacing.m, vertical = Spacing.s),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        Text("\uD83D\uDCCE ${attachment.displayName}", color = brand, style = RennolixType.body)
        Text(attachmentSizeText(attachment.sizeBytes), color = ink2, style = RennolixType.caption)
    }
}

/**
 * Uses binary units and truncates below MiB: 512 gives 512 B, 1536 gives 1 KiB, and 1572864 gives
 * 1.5 MiB. String.format uses the default locale, so the decimal mark can be a comma.
 */
private fun attachmentSizeText(bytes: Long): String = when {
    bytes >= 1024L * 1024 -> String.format("%.1f MiB", bytes / (1024.0 * 1024))
    bytes >= 1024L -> "${bytes / 1024} KiB"
    else -> "$bytes B"
}

/**
 * 已提交的发布：封面预览、标题与状态；可刷新状态，审核未通过时可转人工审核。
 */
@Composable
internal fun AgentPublishSubmissionCard(
    state: PublishResultUi,
    previewImage: String?,
    onRetryStatus: () -> Unit,
    onSubmitManualReview: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(card)
            .border(1.dp, warmLine, cardShape)
            .padding(Spacing.m),
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        // With no preview image, the card starts at the title row.
        if (previewImage != null) {
            ListingCover(
                imageUrl = previewImage,
                contentDescription = state.title.ifBlank { state.serviceType },
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(cardShape),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank title falls back to serviceType, the same fallback the cover description
            // uses.
            Text(
                state.title.ifBlank { state.serviceType },
                modifier = Modifier.weight(1f),
                color = ink,
                style = RennolixType.cardTitle,
            )
            // Both the label and the color come from the raw status string, through
            // resultStatusLabel and resultStatusColor.
            StatusBadge(resultStatusLabel(state.status), resultStatusColor(state.status))
        }
        // Refresh is offered whatever the status.
        CardLightButton(text = "刷新状态", onClick = onRetryStatus, modifier = Modifier.fillMaxWidth())
        // Manual review is offered only for the exact status AUDIT_REJECTED.
        if (state.status == "AUDIT_REJECTED") {
            RennolixSecondaryButton("提交人工审核", onSubmitManualReview, Modifier.fillMaxWidth())
        }
    }
}

/** 内容审核拦截：原因逐条列出，可返回修改或放弃这张卡。 */
@Composable
internal fun AgentPublishRejectionCard(
    state: ContentRejection,
    onBackToEdit: () -> Unit,
    onDiscard: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(card)
            .padding(Spacing.m),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        // The headline uses the risk color; the reasons below it use ink2.
        Text(state.message, color = risk, style = RennolixType.body)
        // Each reason becomes one caption line: the field caption, then the description, then the
        // label in full-width brackets. An empty list leaves only the headline and the two
        // buttons.
        state.reasons.forEach { reason ->
            Text(
                "${fieldCaption(reason.field)}：${reason.description}（${reason.label}）",
                color = ink2,
                style = RennolixType.caption,
            )
        }
        Row {
            TextButton(onClick = onBackToEdit) { Text("返回修改") }
            TextButton(onClick = onDiscard) { Text("放弃") }
        }
    }
}

/** 「执行过程」小标签：本轮没有步骤时不显示。 */
@Composable
internal fun CollapseFrameworkChip(trace: List<AgentStep>, expanded: Boolean, onClick: () -> Unit) {
    // Returning before the Row means an empty trace composes nothing, not even an empty chip.
    if (trace.isEmpty()) return
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(paper)
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s, vertical = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A trace of 3 steps reads 执行过程 · 3 步.
        Text("执行过程 · ${trace.size} 步", color = ink2, style = RennolixType.caption)
        // The chip does not flip expanded itself; the caller's onClick has to change it. The icon
        // and its description name the action a tap would take.
        Icon(
            if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
            contentDescription = if (expanded) "收起" else "展开",
            modifier = Modifier.size(16.dp),
            tint = ink2,
        )
    }
}

/** 本轮的步骤与工具调用，按发生顺序列出。 */
@Composable
internal fun AgentTraceDetails(trace: List<AgentStep>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(paper)
            .padding(Spacing.s),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        trace.forEach { step ->
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
                // Known statuses are translated, and any other status string is shown as is. Only
                // done and failed get their own colors, so running stays ink2 like unknown
                // statuses.
                Text(
                    when (step.status) {
                        "done" -> "完成"
                        "failed" -> "失败"
                        "running" -> "进行中"
                        else -> step.status
                    },
                    color = when (step.status) {
                        "done" -> trust
                        "failed" -> risk
                        else -> ink2
                    },
                    style = RennolixType.caption,
                )
                Text(step.title, color = ink, style = RennolixType.caption)
            }
        }
    }
}

/**
 * 托管报名卡：事项、可改的留言和确认；提交后的反馈只展示一次，展示后回调 [onSuccessPresented]。
 */
@Composable
internal fun AgentHostedSignupCard(
    state: AgentHostedSignupDraft,
    onUpdate: (AgentHostedSignupDraft) -> Unit,
    onConfirm: () -> Unit,
    onSuccessPresented: () -> Unit,
) {
    // The effect is keyed on the whole state, so it runs once per distinct state while
    // feedbackPending is true. If the state changes but the flag stays set, onSuccessPresented
    // fires again.
    if (state.feedbackPending) {
        LaunchedEffect(state) { onSuccessPresented() }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(card)
            .border(1.dp, warmLine, cardShape)
            .padding(Spacing.m),
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        Text("代为报名", color = ink2, style = RennolixType.caption)
        Text(state.title, color = ink, style = RennolixType.cardTitle)
        // The field shows only state.note, so typed text appears only after the caller feeds the
        // copy from onUpdate back in. The placeholder shows while the note is empty, and readOnly
        // locks editing once the signup is submitted.
        BasicTextField(
            value = state.note,
            onValueChange = { onUpdate(state.copy(note = it)) },
            readOnly = state.submitted,
            textStyle = RennolixType.body.copy(color = ink),
            modifier = Modifier
                .fillMaxWidth()
                .clip(cardShape)
                .background(paper)
                .padding(Spacing.s),
            decorationBox = { inner ->
                if (state.note.isEmpty()) Text("给组织者的留言（可不填）", color = ink2, style = RennolixType.body)
                inner()
            },
        )
        // After submission, a notice replaces the confirm button, so onConfirm cannot be tapped
        // again from this card.
        if (state.submitted) {
            Text("已交给助手办理，结果会在对话中告诉你", color = trust, style = RennolixType.caption)
        } else {
            RennolixButton(text = "确认报名", onClick = onConfirm, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** 生成的封面：大图预览和三个动作。 */
@Composable
internal fun AgentCoverResultCard(
    result: String,
    onRegenerate: () -> Unit,
    onUseWatermark: () -> Unit,
    onPublish: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(card)
            .padding(Spacing.m),
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        // The cover is shown at 4:3, unlike the 16:9 preview in the submission card.
        ListingCover(
            imageUrl = result,
            contentDescription = "生成的封面",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(4f / 3f)
                .clip(cardShape),
        )
        // The three buttons only forward to their callbacks; the card does not change on its own
        // after a tap.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            TextButton(onClick = onRegenerate) { Text("重新生成") }
            TextButton(onClick = onUseWatermark) { Text("加水印") }
            TextButton(onClick = onPublish) { Text("用它发布") }
        }
    }
}
