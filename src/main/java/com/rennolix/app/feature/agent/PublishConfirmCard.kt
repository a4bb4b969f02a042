/*
 * Renders a preview of a PublishDraft and lets the poster correct each field in place before
 * confirming. PublishConfirmCard holds only UI state: which row is being edited and whether the
 * date/time dialog is open. The draft itself stays with the caller, so every save path builds a
 * copy of the draft, passes it up through onChange and then calls onCommit. EditableRow swaps a
 * single row between a DraftRow display and a text editor based on the shared editTarget, so only
 * one row edits at a time; BudgetInlineEditor does the same for amount and price unit together.
 * Acceptance items are edited directly in the list and settled when focus leaves them.
 */
package com.rennolix.app.feature.agent

import android.content.ContentResolver
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.Brand
import com.rennolix.app.core.designsystem.BrandSoft
import com.rennolix.app.core.designsystem.Card
import com.rennolix.app.core.designsystem.RennolixSecondaryButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Ink
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Ink3
import com.rennolix.app.core.designsystem.Line
import com.rennolix.app.core.designsystem.OnBrand
import com.rennolix.app.core.designsystem.Paper
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.Trust
import com.rennolix.app.core.designsystem.Warn
import com.rennolix.app.core.util.MoneyFormat
import com.rennolix.app.core.util.PriceUnits
import com.rennolix.app.feature.market.ListingCoverPicker

/**
 * Publish confirmation card — the preview a poster must see, and may correct,
 * before the task is confirmed.
 *
 * Renders a listing-like card. Every filled field shows as a tappable row; tap
 * one to edit it inline, the corrected value flowing back via [onChange] and
 * persisted via [onCommit].
 *
 * Scene-specific details are shown only when they actually exist.
 *
 * The confirm button stays disabled until the draft is complete and the
 * acceptance items are confirmed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishConfirmCard(
    draft: PublishDraft,
    onChange: (PublishDraft) -> Unit,
    onCommit: () -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    isSaving: Boolean = false,
    isBusy: Boolean = false,
    modifier: Modifier = Modifier,
    hasCover: Boolean = false,
    coverUploading: Boolean = false,
    onPickCover: ((ContentResolver, Uri) -> Unit)? = null,
    onDismissCover: () -> Unit = {},
) {
    /** Which row is tapped to edit inline (null = none). One at a time. */
    var editTarget by remember { mutableStateOf<EditTarget?>(null) }
    /** Native date/time picker visibility. */
    var showTimePicker by remember { mutableStateOf(false) }
    // The header falls back from the summary to the title and then to a fixed prompt, so it is
    // never empty even for a bare draft.
    val summary = draft.summary ?: draft.title ?: "确认这单"
    // One shape is shared by the shadow, the clip and the border so all three follow the same
    // rounded outline.
    val cardShape = RoundedCornerShape(20.dp)

    // The order of the modifiers matters: the shadow is drawn outside the clip, the background is
    // clipped to the rounded shape, and the padding applies last so content sits inside the
    // border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = cardShape,
                ambientColor = Color(0x1420262E),
                spotColor = Color(0x1F20262E),
            )
            .clip(cardShape)
            .background(Card)
            .border(1.dp, Line.copy(alpha = 0.7f), cardShape)
            .padding(Spacing.l),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── header: summary + status badge ───────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the title take the remaining width and keeps the badge pinned to the
            // right edge.
            Text(
                text = summary,
                style = RennolixType.cardTitle,
                color = Ink,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The badge text and colour both come from draft.isComplete, so they switch together
            // whenever a save completes the draft.
            StatusBadge(
                if (draft.isComplete) "信息齐" else "还缺信息",
                if (draft.isComplete) Trust else Warn,
            )
        }
        // This divider's vertical padding separates the header from the field rows; the rows below
        // use a plain hairline instead.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = Spacing.m),
            color = Line,
        )

        // The translucent Line colour is used for every divider between field rows.
        val hairline = Line.copy(alpha = 0.6f)

        // ── 基本信息 ───────────────────────────────────────────────────
        EditableRow(
            target = EditTarget.TITLE,
            label = "标题",
            value = draft.title.orEmpty(),
            placeholder = "填写任务标题",
            currentTarget = editTarget,
            onStartEdit = { editTarget = EditTarget.TITLE },
            onValueChange = { v ->
                onChange(draft.copy(title = v.ifBlank { null }))
                onCommit()
                editTarget = null
            },
            onDone = { editTarget = null },
            maxLength = 128,
        )
        // Each editable row is followed by a hairline, so the list of rows reads as one continuous
        // table.
        HorizontalDivider(color = hairline)
        // Unlike the title, an emptied description is stored as is, not turned into null.
        EditableRow(
            target = EditTarget.DESCRIPTION,
            label = "正文",
            value = draft.description.orEmpty(),
            placeholder = "填写任务内容",
            currentTarget = editTarget,
            onStartEdit = { editTarget = EditTarget.DESCRIPTION },
            onValueChange = { v ->
                onChange(draft.copy(description = v))
                onCommit()
                editTarget = null
            },
            onDone = { editTarget = null },
            maxLength = null,
        )
        // Divider between the description and type rows.
        HorizontalDivider(color = hairline)
        // serviceType is passed without orEmpty, so the draft always supplies a non-null string
        // here, and a saved value is written back unchanged.
        EditableRow(
            target = EditTarget.TYPE,
            label = "类型",
            value = draft.serviceType,
            placeholder = "要办的事",
            currentTarget = editTarget,
            onStartEdit = { editTarget = EditTarget.TYPE },
            onValueChange = { v ->
                onChange(draft.copy(serviceType = v))
                onCommit()
                editTarget = null
            },
            onDone = { editTarget = null },
            maxLength = 32,
        )
        // Divider between the type and time rows.
        HorizontalDivider(color = hairline)
        // Time is not edited as text. A tap only opens the date/time dialog at the bottom of this
        // function, which writes the formatted result back into draft.time.
        DraftRow(
            label = "时间",
            value = draft.time.text,
            placeholder = "什么时候",
            onClick = { showTimePicker = true },
        )
        // Divider between the time and address rows.
        HorizontalDivider(color = hairline)
        // No maxLength is passed, so the address uses EditableRow's default limit of 60
        // characters, and a blank save clears it to null.
        EditableRow(
            target = EditTarget.ADDRESS,
            label = "地址",
            value = draft.address.orEmpty(),
            placeholder = "在哪里",
            currentTarget = editTarget,
            onStartEdit = { editTarget = EditTarget.ADDRESS },
            onValueChange = { v ->
                onChange(draft.copy(address = v.ifBlank { null }))
                onCommit()
                editTarget = null
            },
            onDone = { editTarget = null },
        )
        // Divider between the address and budget rows.
        HorizontalDivider(color = hairline)

        // Budget row: tap into the inline budget editor to set/correct budget +
        // price unit.
        val budgetEditing = editTarget?.field == "budget"
        // The budget row is driven by the same editTarget as the other rows, so opening it closes
        // any other inline editor, and vice versa.
        if (budgetEditing) {
            // The amount and the unit are saved in a single onChange call, so the parent never
            // sees one updated without the other.
            BudgetInlineEditor(
                cents = draft.budgetCents,
                unit = draft.priceUnit,
                onSave = { newCents, newUnit ->
                    onChange(
                        draft.copy(
                            budgetCents = newCents,
                            priceUnit = newUnit,
                        ),
                    )
                    onCommit()
                    editTarget = null
                },
                onDone = { editTarget = null },
            )
        } else {
            // With no budget set, the display string is empty and DraftRow falls back to its
            // placeholder. Otherwise the formatted yuan amount is followed directly by the unit
            // label.
            val budgetDisplay = draft.budgetCents?.let {
                "${MoneyFormat.centsToYuan(it)}${PriceUnits.label(draft.priceUnit)}"
            }.orEmpty()
            // Tapping sets EditTarget.BUDGET, which on the next composition takes the editor
            // branch above in place of this row.
            DraftRow(
                label = "预算",
                value = budgetDisplay,
                placeholder = "预算",
                onClick = { editTarget = EditTarget.BUDGET },
            )
        }
        // Divider after the budget row, before the optional scene details.
        HorizontalDivider(color = hairline)

        // ── 可选：只在真实存在时显示 ───────────────────────────────────
        val hasExtras = draft.scene.isNullOrBlank().not() || draft.headcount != null ||
            draft.requirements.isNullOrBlank().not() || draft.durationText.isNullOrBlank().not() ||
            draft.meetingPoint.isNullOrBlank().not() || draft.sceneExtras.isNotEmpty()

        // The whole optional section is skipped unless at least one of these fields has content,
        // which keeps an ordinary draft short.
        if (hasExtras) {
            // Each optional row has its own guard. If a save blanks the field to null, the row
            // disappears on the next composition.
            if (draft.scene.isNullOrBlank().not()) {
                // The scene row uses the default 60-character limit, and a blank save clears the
                // scene to null.
                EditableRow(
                    target = EditTarget.SCENE,
                    label = "场景",
                    value = draft.scene.orEmpty(),
                    placeholder = "场景标签",
                    currentTarget = editTarget,
                    onStartEdit = { editTarget = EditTarget.SCENE },
                    onValueChange = { v ->
                        onChange(draft.copy(scene = v.ifBlank { null }))
                        onCommit()
                        editTarget = null
                    },
                    onDone = { editTarget = null },
                )
                // Divider after the scene row.
                HorizontalDivider(color = hairline)
            }
            // The headcount row is shown only while a count is set.
            if (draft.headcount != null) {
                // In numeric mode EditableRow keeps at most two digits. For example, typing "150"
                // leaves "15", and "0" parses to 0, which falls outside 1..99 and becomes null.
                EditableRow(
                    target = EditTarget.HEADCOUNT,
                    label = "人数",
                    value = draft.headcount.toString(),
                    placeholder = "几个人",
                    currentTarget = editTarget,
                    onStartEdit = { editTarget = EditTarget.HEADCOUNT },
                    onValueChange = { v ->
                        // Out-of-range counts clear the field.
                        val n = v.toIntOrNull()?.takeIf { it in 1..99 }
                        onChange(draft.copy(headcount = n))
                        onCommit()
                        editTarget = null
                    },
                    onDone = { editTarget = null },
                    numeric = true,
                )
                // Divider after the headcount row.
                HorizontalDivider(color = hairline)
            }
            // The duration row is shown only when the duration text is non-blank.
            if (draft.durationText.isNullOrBlank().not()) {
                // The duration is free text, limited to 60 characters, and a blank save clears it
                // to null.
                EditableRow(
                    target = EditTarget.DURATION,
                    label = "时长",
                    value = draft.durationText.orEmpty(),
                    placeholder = "大概多久",
                    currentTarget = editTarget,
                    onStartEdit = { editTarget = EditTarget.DURATION },
                    onValueChange = { v ->
                        onChange(draft.copy(durationText = v.ifBlank { null }))
                        onCommit()
                        editTarget = null
                    },
                    onDone = { editTarget = null },
                )
                // Divider after the duration row.
                HorizontalDivider(color = hairline)
            }
            // The meeting-point row is shown only when it has text.
            if (draft.meetingPoint.isNullOrBlank().not()) {
                // A blank save clears the meeting point to null, which hides this row afterwards.
                EditableRow(
                    target = EditTarget.MEETING_POINT,
                    label = "碰面点",
                    value = draft.meetingPoint.orEmpty(),
                    placeholder = "在哪碰头",
                    currentTarget = editTarget,
                    onStartEdit = { editTarget = EditTarget.MEETING_POINT },
                    onValueChange = { v ->
                        onChange(draft.copy(meetingPoint = v.ifBlank { null }))
                        onCommit()
                        editTarget = null
                    },
                    onDone = { editTarget = null },
                )
                // Divider after the meeting-point row.
                HorizontalDivider(color = hairline)
            }
            // The requirements row is shown only when requirements are non-blank.
            if (draft.requirements.isNullOrBlank().not()) {
                // A blank save clears the requirements to null, the same as the other optional
                // text rows.
                EditableRow(
                    target = EditTarget.REQUIREMENTS,
                    label = "要求",
                    value = draft.requirements.orEmpty(),
                    placeholder = "对帮手的要求",
                    currentTarget = editTarget,
                    onStartEdit = { editTarget = EditTarget.REQUIREMENTS },
                    onValueChange = { v ->
                        onChange(draft.copy(requirements = v.ifBlank { null }))
                        onCommit()
                        editTarget = null
                    },
                    onDone = { editTarget = null },
                )
                // Divider after the requirements row.
                HorizontalDivider(color = hairline)
            }
            // Extra scene-specific key-value pairs
            draft.sceneExtras.forEachIndexed { index, extra ->
                EditableRow(
                    target = EditTarget.EXTRA(index),
                    label = extra.key,
                    value = extra.value,
                    placeholder = extra.key,
                    currentTarget = editTarget,
                    onStartEdit = { editTarget = EditTarget.EXTRA(index) },
                    onValueChange = { v ->
                        val updated = draft.sceneExtras.toMutableList().also { list ->
                            list[index] = extra.copy(value = v)
                        }
                        onChange(draft.copy(sceneExtras = updated))
                        onCommit()
                        editTarget = null
                    },
                    onDone = { editTarget = null },
                )
                // Each extra row uses EXTRA(index) as its target, so editing is tied to the list
                // position. A save replaces only that entry's value and keeps its key.
                HorizontalDivider(color = hairline)
            }
        }

        // ── 验收要点 ───────────────────────────────────────────────────
        Text(
            text = "验收要点",
            style = RennolixType.caption,
            color = Ink2,
            modifier = Modifier.padding(top = Spacing.m),
        )
        // With no items yet, a single free-text field and a one-tap chip take the place of the
        // list. Either path stores exactly one item and marks acceptance confirmed.
        if (draft.acceptanceItems.isEmpty()) {
            // The user either writes a first item (kept when the field loses
            // focus) or taps the "按约定完成" chip.
            var draftInput by remember { mutableStateOf("") }
            // The text colour is folded into the style because BasicTextField takes its colour
            // from textStyle alone.
            val draftStyle = RennolixType.body.copy(color = Ink)
            // The draftInput text lives only in this branch. Once an item is stored the list
            // branch renders, and this state is dropped.
            BasicTextField(
                value = draftInput,
                onValueChange = { v ->
                    val limited = v.take(50)
                    draftInput = limited
                },
                textStyle = draftStyle,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Spacing.xs)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Paper)
                    .onFocusChanged { state ->
                        if (!state.isFocused) {
                            // Trimming means an unfocused field that is empty or holds only
                            // whitespace writes nothing, so focus events alone never create an
                            // item.
                            val item = draftInput.trim()
                            // Only a non-empty trimmed entry becomes the first item.
                            if (item.isNotEmpty()) {
                                // Marking the acceptance as confirmed here means the "待确认" prompt
                                // further down does not appear for an item the user just typed.
                                onChange(
                                    draft.copy(acceptanceItems = listOf(item), acceptanceConfirmed = true),
                                )
                                // Unlike the list rows, this path commits only when an item was
                                // actually written.
                                onCommit()
                            }
                        }
                    }
                    .padding(Spacing.m),
                decorationBox = { inner ->
                    if (draftInput.isEmpty()) {
                        // The placeholder is drawn beneath inner(), so it sits under the cursor
                        // until the first character appears.
                        Text(
                            text = "写一条验收标准，或点按约定完成",
                            style = RennolixType.body,
                            color = Ink3,
                        )
                    }
                    inner()
                },
            )
            // selected is always false, so the chip acts as a button. One tap stores the single
            // fixed item and confirms it.
            FilterChip(
                selected = false,
                onClick = {
                    onChange(
                        draft.copy(acceptanceItems = listOf("按约定完成"), acceptanceConfirmed = true),
                    )
                    onCommit()
                },
                label = { Text("按约定完成") },
                modifier = Modifier.padding(top = Spacing.xs),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Card,
                    labelColor = Brand,
                ),
                border = BorderStroke(1.dp, Brand),
            )
        } else {
            // Keystrokes here go up through onChange but are not committed; the commit happens on
            // focus loss or on delete.
            draft.acceptanceItems.forEachIndexed { index, item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Spacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                ) {
                    // The style carries the Ink colour for the same reason as the empty-state
                    // field above.
                    val itemStyle = RennolixType.body.copy(color = Ink)
                    // Each keystroke replaces only the item at this index, capped at 50
                    // characters, so a blank entry can exist until focus leaves the field.
                    BasicTextField(
                        value = item,
                        onValueChange = { v ->
                            val updated = draft.acceptanceItems.toMutableList().also { list ->
                                list[index] = v.take(50)
                            }
                            onChange(
                                // 改过就算"看过了"
                                draft.copy(acceptanceItems = updated, acceptanceConfirmed = true),
                            )
                        },
                        textStyle = itemStyle,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Paper)
                            .onFocusChanged { state ->
                                // Losing focus settles the items and commits them.
                                if (!state.isFocused) {
                                    // The items are settled from the draft as last passed in, so
                                    // the result reflects the most recent text the parent sent
                                    // back.
                                    val settled = settleAcceptanceItems(draft.acceptanceItems)
                                    // onChange runs only when settling changes the list, which
                                    // avoids handing up an identical draft.
                                    if (settled != draft.acceptanceItems) {
                                        // Settling counts as the user having looked at the items,
                                        // so acceptance is marked confirmed together with the
                                        // settled list.
                                        onChange(
                                            draft.copy(
                                                acceptanceItems = settled,
                                                acceptanceConfirmed = true
                                            ),
                                        )
                                    }
                                    // The commit runs on every focus loss, whether or not settling
                                    // changed anything.
                                    onCommit()
                                }
                            }
                            .padding(Spacing.m),
                    )
                    // The delete control is plain clickable text, not a button, with padding that
                    // enlarges its touch area.
                    Text(
                        text = "删",
                        style = RennolixType.body,
                        color = Ink3,
                        modifier = Modifier
                            .clickable {
                                // The item is removed by index from a copy, so the draft's own
                                // list is left untouched until onChange hands the new one up.
                                val updated = draft.acceptanceItems.toMutableList().also { list ->
                                    list.removeAt(index)
                                }
                                // The list is settled right after removal. Deleting the last item
                                // leaves an empty list, which brings back the empty-state field
                                // above.
                                onChange(
                                    draft.copy(
                                        acceptanceItems = settleAcceptanceItems(updated),
                                        acceptanceConfirmed = true,
                                    ),
                                )
                                // A delete is committed at once, unlike keystroke edits.
                                onCommit()
                            }
                            .padding(Spacing.xs),
                    )
                }
            }
            // This prompt appears only for items that arrived with the draft and have not been
            // edited, settled or accepted yet.
            if (!draft.acceptanceConfirmed) {
                // One tap accepts the listed items as they are.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Spacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                ) {
                    // A muted caption marks the items as not yet confirmed.
                    Text(text = "待确认", style = RennolixType.caption, color = Ink3)
                    // Styled as a brand-coloured link with padding to enlarge its touch area.
                    Text(
                        text = "就按这几条",
                        style = RennolixType.body.copy(color = Brand, fontWeight = FontWeight.SemiBold),
                        modifier = Modifier
                            .clickable {
                                // Only the flag changes here; the items stay exactly as listed.
                                onChange(draft.copy(acceptanceConfirmed = true))
                                // Committing right away keeps the stored draft in step with the
                                // confirm button's enable state.
                                onCommit()
                            }
                            .padding(Spacing.xs),
                    )
                }
            }
        }

        // The cover picker only appears when a pick handler is supplied.
        if (onPickCover != null) {
            // The cover upload state is passed through, and the save flag is passed negated as the
            // third argument.
            ListingCoverPicker(hasCover, coverUploading, !isSaving, onPickCover, onDismissCover)
        }

        // Space between the content above and the confirm button.
        Spacer(Modifier.height(Spacing.m))

        // Confirm disabled until every required field is filled AND acceptance is
        // confirmed.
        val hasAcceptanceItems = draft.acceptanceItems.isNotEmpty() &&
            draft.acceptanceItems.all { it.isNotBlank() }

        // Confirm needs a complete draft, confirmed acceptance, and at least one item with no
        // blank entries. Blank entries can exist between keystrokes and the focus-loss settle. It
        // also stays off while saving, while busy, or while the cover uploads.
        val canConfirm = draft.isComplete && draft.acceptanceConfirmed &&
            hasAcceptanceItems && !isSaving && !isBusy && !coverUploading

        // onConfirm is passed as is; all gating happens through enabled, so a disabled button
        // never calls it.
        Button(
            onClick = onConfirm,
            enabled = canConfirm,
            shape = RoundedCornerShape(24.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Brand,
                contentColor = OnBrand,
                disabledContainerColor = Brand.copy(alpha = 0.4f),
                disabledContentColor = OnBrand,
            ),
        ) { Text(text = "确认") }
        // Gap between the confirm and cancel buttons.
        Spacer(Modifier.height(Spacing.s))
        // Cancel depends on the saving flag only; the busy and upload flags do not affect it.
        RennolixSecondaryButton("取消", onCancel, Modifier.fillMaxWidth(), !isSaving)
    }

    // Native date + time picker dialog.
    if (showTimePicker) {
        // The picker states are remembered only while the dialog is shown, so each time it opens
        // it starts from fresh state.
        val dateState = rememberDatePickerState()
        // The 24-hour mode sets the hour range that timeState.hour reports to formatPickedTime.
        val timeState = rememberTimePickerState(is24Hour = true)
        // Dismissing the dialog or pressing cancel only closes it; the draft changes only through
        // the confirm button.
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val date = dateFromPickerMillis(dateState.selectedDateMillis)
                        if (date != null) {
                            // The picked day, hour and minute are combined by formatPickedTime
                            // into the draft's time value.
                            onChange(
                                draft.copy(
                                    time = formatPickedTime(date, timeState.hour, timeState.minute),
                                ),
                            )
                            // The commit follows the onChange call, the same order as every other
                            // save path.
                            onCommit()
                            // The dialog closes only after a successful write. If
                            // dateFromPickerMillis returns null, the dialog stays open and nothing
                            // changes.
                            showTimePicker = false
                        }
                    },
                ) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker = false }) { Text("取消") }
            },
            text = {
                Column {
                    // The date and time pickers are stacked in one column, so both are chosen
                    // before a single confirm.
                    DatePicker(state = dateState)
                    // The time picker is read only when confirm is pressed.
                    TimePicker(state = timeState)
                }
            },
        )
    }
}

/** One display row: [label] + value (placeholder hint when blank); tap row to edit. */
@Composable
private fun DraftRow(
    label: String,
    value: String,
    placeholder: String,
    onClick: () -> Unit,
) {
    // The clip comes before clickable so the press ripple follows the rounded row shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = Spacing.m, horizontal = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label sits on the left in the muted caption style.
        Text(
            text = label,
            style = RennolixType.caption,
            color = Ink2,
        )
        // A fixed gap keeps a long value from running into the label.
        Spacer(Modifier.width(Spacing.l))
        // A blank value counts as empty, so whitespace-only text shows the placeholder.
        val isEmpty = value.isBlank()
        // The value is right-aligned and limited to two lines with an ellipsis, so long text such
        // as a description stays compact.
        Text(
            text = if (isEmpty) placeholder else value,
            modifier = Modifier.weight(1f),
            style = RennolixType.body,
            color = if (isEmpty) Ink3 else Ink,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // The "改" marker is always shown as the edit affordance; the whole row, not just this
        // text, handles the tap.
        Text(
            text = "改",
            style = RennolixType.body,
            color = Brand,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = Spacing.s),
        )
    }
}

/**
 * One inline-editable row: label above, single-field editor below while it is
 * the current target; a plain [DraftRow] otherwise.
 */
@Composable
private fun EditableRow(
    target: EditTarget,
    label: String,
    value: String,
    placeholder: String,
    currentTarget: EditTarget?,
    onStartEdit: () -> Unit,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit,
    numeric: Boolean = false,
    maxLength: Int? = 60,
) {
    // This row edits only while the shared target equals its own. For EXTRA targets that depends
    // on how EditTarget compares indexes.
    if (currentTarget == target) {
        // The text is keyed on target and seeded from value when editing begins. Cancelling drops
        // it with the branch, so unsaved text never reaches the draft.
        var text by remember(target) { mutableStateOf(value) }
        // The editor uses a column layout, with the label above the field, unlike the side-by-side
        // display row.
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s)) {
            // The label keeps its caption styling while editing.
            Text(
                text = label,
                style = RennolixType.caption,
                color = Ink2,
                modifier = Modifier.padding(bottom = Spacing.xs),
            )
            // The colour is carried in the text style, because BasicTextField has no separate
            // colour parameter.
            val inputStyle = RennolixType.body.copy(color = Ink)
            // Only the local text changes per keystroke; the draft changes only when save is
            // pressed.
            BasicTextField(
                value = text,
                onValueChange = { raw ->
                    text = if (numeric) {
                        // Numeric mode drops non-digits and keeps two characters, so the input can
                        // only be blank or 0..99.
                        raw.filter { it.isDigit() }.take(2)
                    } else if (maxLength != null) {
                        // Text fields are cut at maxLength. The default is 60, and the title
                        // passes 128 and the type passes 32.
                        raw.take(maxLength)
                    } else {
                        // A null maxLength, as used for the description, leaves the input
                        // unlimited.
                        raw
                    }
                },
                textStyle = inputStyle,
                keyboardOptions = KeyboardOptions(
                    keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Paper)
                    .padding(Spacing.m)
                    .testTag("inline-edit-field"),
                decorationBox = { inner ->
                    if (text.isEmpty()) {
                        // The placeholder shows only while the field is completely empty.
                        Text(text = placeholder, style = RennolixType.body, color = Ink3)
                    }
                    inner()
                },
            )
            // The save and cancel actions sit below the field.
            Row(
                modifier = Modifier.padding(top = Spacing.s),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s),
                verticalAlignment = Alignment.Top,
            ) {
                // Save passes the raw text to the caller's handler, which decides how to trim,
                // null out or parse it and then closes the editor.
                TextButton(onClick = { onValueChange(text) }) { Text("保存") }
                // Cancel only clears the edit target, leaving the draft as it was.
                TextButton(onClick = onDone) { Text("取消") }
            }
        }
    } else {
        // When not editing, the row is shown as a plain DraftRow, and a tap calls onStartEdit.
        DraftRow(
            label = label,
            value = value,
            placeholder = placeholder,
            onClick = onStartEdit,
        )
    }
}

/**
 * Inline budget editor: budget amount field + remuneration-unit picker (time /
 * hour / day). Kept as one composable so amount and unit are edited together.
 */
@Composable
private fun BudgetInlineEditor(
    cents: Long?,
    unit: String,
    onSave: (Long?, String) -> Unit,
    onDone: () -> Unit,
) {
    // The amount text is seeded once from the current budget as a yuan string, or left empty when
    // no budget is set.
    var raw by remember {
        mutableStateOf(cents?.let { MoneyFormat.centsToYuan(it) }.orEmpty())
    }
    // The unit is held locally, so switching chips changes nothing until save is pressed.
    var selectedUnit by remember { mutableStateOf(unit) }
    // The editor lays out the label, amount field, unit chips and actions in that order.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s)) {
        // The fixed "预算" label matches the display row's label.
        Text(
            text = "预算",
            style = RennolixType.caption,
            color = Ink2,
            modifier = Modifier.padding(bottom = Spacing.xs),
        )
        // The text colour comes from the style, as in the other editors.
        val inputStyle = RennolixType.body.copy(color = Ink)
        // Input is capped at 12 characters but not filtered. The decimal keyboard only suggests
        // digits, and parsing is left to yuanToCents on save.
        BasicTextField(
            value = raw,
            onValueChange = { v -> raw = v.take(12) },
            textStyle = inputStyle,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Paper)
                .padding(Spacing.m)
                .testTag("inline-edit-field"),
            decorationBox = { inner ->
                if (raw.isEmpty()) {
                    // The placeholder names the currency unit for the amount.
                    Text(text = "预算（元）", style = RennolixType.body, color = Ink3)
                }
                inner()
            },
        )
        // Spacer separating the amount field from the unit chips.
        Spacer(Modifier.height(Spacing.m))
        // Price unit chips.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
            verticalAlignment = Alignment.Top,
        ) {
            // Only these three unit codes can be picked here. The chip text strips a leading slash
            // from the shared label, which the display row appends after the amount.
            listOf("PER_TIME", "PER_HOUR", "PER_DAY").forEach { u ->
                FilterChip(
                    selected = selectedUnit == u,
                    onClick = { selectedUnit = u },
                    label = { Text(PriceUnits.label(u).removePrefix("/")) },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = Card,
                        labelColor = Ink2,
                        selectedContainerColor = BrandSoft,
                        selectedLabelColor = Brand,
                    ),
                    border = BorderStroke(
                        width = 1.dp,
                        color = if (selectedUnit == u) Brand else Line,
                    ),
                )
            }
        }
        // The save and cancel actions sit below the chips.
        Row(
            modifier = Modifier.padding(top = Spacing.s),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s),
            verticalAlignment = Alignment.Top,
        ) {
            // The text is converted to cents only on save. Whatever yuanToCents returns, including
            // null, is stored as the budget along with the chosen unit.
            TextButton(onClick = { onSave(MoneyFormat.yuanToCents(raw), selectedUnit) }) { Text("保存") }
            // Cancel closes the editor and discards both the local amount and the chosen unit.
            TextButton(onClick = onDone) { Text("取消") }
        }
    }
}
