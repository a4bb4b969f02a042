package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rennolix.app.core.designsystem.ItemTypesBadge
import com.rennolix.app.core.designsystem.SectionTitle
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.paper
import com.rennolix.app.core.util.ItemTypes

/*
 * Info step of the publishing flow: the service category, its templates,
 * the acceptance items and any rejection notes.
 */
@Composable
private fun InfoStep(
    state: PublishListingViewModel.UiState,
    modifier: Modifier = Modifier,
    model: PublishListingViewModel,
) {
    // Scroll comes before padding, so the padding belongs to the scrolling content and moves with
    // it.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.L),
    ) {
        // weight(1f) gives the category text the remaining width, which keeps the button at the
        // end of the row.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "服务类目 · ${state.selected?.name.orEmpty()}",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = model::backToStep1) { Text("换类目") }
        }

        ServiceFields(state, model)

        Spacer(Modifier.height(Spacing.M))
        SectionTitle("验收条款")
        val template = state.selected?.template
        // The preset/custom choice is offered only when the selected category has a template.
        if (template != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.S)) {
                FilterChip(selected = state.preset, onClick = { model.selectTemplate(true) }, label = { Text("使用平台模板") })
                FilterChip(selected = !state.preset, onClick = { model.selectTemplate(false) }, label = { Text("自拟条款") })
            }
        }

        // With no template the chips are hidden, and this branch still follows state.preset. A
        // null template gives an empty item list, so the card then shows no rows.
        if (state.preset) {
            val items = state.selected?.template?.acceptanceItems.orEmpty()
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = paper),
            ) {
                Column(Modifier.padding(Spacing.M)) {
                    items.forEach { item ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            ItemTypesBadge(item.itemType)
                            Spacer(Modifier.width(Spacing.S))
                            Text(item.content, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(Spacing.Xs))
                    }
                }
            }
        } else {
            Text(
                "自拟验收条款",
                style = MaterialTheme.typography.bodySmall,
                color = ink2,
            )
            Spacer(Modifier.height(Spacing.S))
            // Edits and removal address items by list position. Removing one shifts the later
            // indices, and recomposition rebinds each callback to the new position.
            state.customItems.forEachIndexed { index, item ->
                Row(verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f)) {
                        Row {
                            // These strings are compared directly with item.itemType, so they must
                            // match the stored type values exactly. ItemTypes.label supplies only
                            // the visible text.
                            listOf("RESULT", "PROCESS").forEach { type ->
                                FilterChip(
                                    selected = item.itemType == type,
                                    onClick = { model.onItemTypeChange(index, type) },
                                    label = { Text(ItemTypes.label(type)) },
                                    modifier = Modifier.padding(end = Spacing.S),
                                )
                            }
                        }
                        OutlinedTextField(
                            value = item.content,
                            onValueChange = { model.onItemContentChange(index, it) },
                            placeholder = { Text("条款内容") },
                            modifier = Modifier.fillMaxWidth(),
                            maxLines = 3,
                            minLines = 1,
                        )
                    }
                    IconButton(onClick = { model.removeItem(index) }) { Text("×") }
                }
                Spacer(Modifier.height(Spacing.S))
            }
            TextButton(onClick = model::addItem) { Text("+ 添加条款") }
        }

        // How payment is handled for this kind of listing.
        Spacer(Modifier.height(Spacing.M))
        // The payment note follows freeOnly: free tasks involve no payment or escrow, while others
        // are held by the platform until acceptance.
        Text(
            if (state.freeOnly) "免费任务不涉及支付与托管，服务方接单即开始。"
            else "买家下单后款项由平台托管，验收通过后放款。",
            style = MaterialTheme.typography.bodySmall,
            color = ink2,
        )

        // The rejection message with one row per reason, followed by the actions.
        state.rejection?.let { rejection ->
            Spacer(Modifier.height(Spacing.M))
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = paper),
            ) {
                Column(Modifier.padding(Spacing.M)) {
                    Text(rejection.message, style = MaterialTheme.typography.bodyMedium)
                    rejection.reasons.forEach { reason ->
                        Spacer(Modifier.height(Spacing.Xs))
                        // Each reason shows the field caption, then the description, with the
                        // label in full-width brackets.
                        Text(
                            "${fieldCaption(reason.field)}：${reason.description}（${reason.label}）",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(Spacing.S))
                    Row {
                        // All three actions share one enabled rule. They are disabled while a
                        // submit or cover upload is in progress, so none can start another request
                        // until that one finishes.
                        TextButton(
                            onClick = model::backToStep1,
                            enabled = !state.submitting && !state.coverUploading,
                        ) {
                            Text("返回修改")
                        }
                        TextButton(
                            onClick = model::submit,
                            enabled = !state.submitting && !state.coverUploading,
                        ) {
                            // The resubmit label follows freeOnly, matching the payment note
                            // above.
                            Text(if (state.freeOnly) "继续发布" else "继续上架")
                        }
                        TextButton(
                            onClick = model::saveAsDraft,
                            enabled = !state.submitting && !state.coverUploading,
                        ) {
                            Text("保存草稿")
                        }
                    }
                }
            }
        }
    }
}
