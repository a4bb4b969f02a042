/*
 * Renders the form for adding or editing a saved address inside a caller's column, with all state
 * held by the caller. draft holds the edited fields, busy locks inputs and buttons, error holds a
 * message to show, and deleting carries a delete request out of this composable. Each edit
 * replaces draft.value with a copy that changes one property, so the next recomposition reads the
 * new values. Saving hands scope, busy, error and onSaved to addressEditorSubmit, together with a
 * block that calls saveAddressDraft.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.network.AddressDraft
import com.rennolix.app.core.network.SavedAddress
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.AddressEditorContent(
    item: SavedAddress?,
    draft: MutableState<AddressDraft>,
    busy: MutableState<Boolean>,
    first: Boolean,
    error: MutableState<String?>,
    scope: CoroutineScope,
    onSaved: (List<SavedAddress>) -> Unit,
    model: PersonalCenterViewModel,
    onClose: () -> Unit,
    deleting: MutableState<Boolean>
) {
    // imePadding together with verticalScroll keeps the lower fields and the action row reachable
    // while the soft keyboard is open.
    Column(
        Modifier
            .fillMaxWidth()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A null item means a new address, which picks the add title; any other item picks the
        // edit title.
        Text(if (item == null) "新增地址" else "编辑地址", style = RennolixType.pageTitle)
        // Every field is disabled while busy.value is true, so the draft cannot change during a
        // submit.
        AddressField("联系人", draft.value.recipient, 64, enabled = !busy.value) {
            draft.value = draft.value.copy(recipient = it)
        }
        AddressField("手机号", draft.value.phone, 32, enabled = !busy.value) {
            draft.value = draft.value.copy(phone = it)
        }
        AddressField("详细地址", draft.value.address, 256, enabled = !busy.value) {
            draft.value = draft.value.copy(address = it)
        }
        AddressField("地址标签（选填）", draft.value.label, 24, enabled = !busy.value) {
            draft.value = draft.value.copy(label = it)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The box stays locked when first is true, when the edited item is already the
            // default, or while busy. Editing a default item therefore keeps whatever isDefault
            // the draft holds.
            Checkbox(
                checked = draft.value.isDefault,
                onCheckedChange = { draft.value = draft.value.copy(isDefault = it) },
                enabled = !first && (item == null || !item.isDefault) && !busy.value
            )
            Text("设为默认地址")
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(verticalAlignment = Alignment.Top) {
            // Save is enabled only when not busy and recipient, address and phone are non-blank.
            // The label is not checked, so it may stay empty.
            MineAction(
                if (busy.value) "处理中…" else "保存地址",
                enabled = !busy.value && draft.value.recipient.isNotBlank() &&
                    draft.value.address.isNotBlank() &&
                    draft.value.phone.isNotBlank()
            ) {
                addressEditorSubmit(scope, busy, error, onSaved) {
                    saveAddressDraft(model, item, draft)
                }
            }
            TextButton(onClick = onClose, enabled = !busy.value) { Text("取消") }
            if (item != null) {
                // This button only sets the shared deleting flag and deletes nothing itself, so
                // the holder of that state has to act on it.
                TextButton(
                    onClick = {
                        deleting.value = true
                    },
                    enabled = !busy.value
                ) { Text("删除", color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}
