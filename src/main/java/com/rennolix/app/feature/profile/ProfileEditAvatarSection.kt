/*
 * Draws the avatar part of the profile editor: the avatar with a change button, an optional avatar
 * message, the nickname field, the masked phone and the real-name line. The nickname text and its
 * edited flag live in MutableState objects that the caller owns. The caller therefore keeps both
 * values across recompositions and can read them.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.network.resolveAvatarUrl

import kotlin.text.Regex

@Composable
internal fun ColumnScope.ProfileEditAvatarSection(
    state: ProfileViewModel.UiState,
    onOpenRealname: () -> Unit,
    onPickAvatar: () -> Unit,
    draft: MutableState<String>,
    edited: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AccountAvatar(
            model = resolveAvatarUrl(state.avatarUrl),
            name = state.nickname,
            modifier = Modifier.size(54.dp),
        )
        // The button is disabled while avatarUploading is true, so a new pick cannot start during
        // an upload.
        TextButton(
            onClick = onPickAvatar,
            enabled = !state.avatarUploading,
        ) {
            Text(text = "更换头像")
        }
    }
    // The message shows only when no avatar is waiting for confirmation. While pendingAvatar is
    // set, the message stays hidden even if it is non-null.
    state.avatarMessage
        ?.takeIf { state.pendingAvatar == null }
        ?.let { Text(text = it, color = Ink2, style = RennolixType.caption) }
    // The edited flag is set on every change, even a rejected one. Input longer than 64 characters
    // is dropped whole, so pasting 70 characters into an empty field leaves it empty.
    OutlinedTextField(
        value = draft.value,
        onValueChange = { value ->
            edited.value = true
            if (value.length <= 64) draft.value = value
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("用户名") },
        placeholder = { Text("你的用户名") },
        singleLine = true,
    )
    Text(text = "昵称需填写，最多 64 个字。", color = Ink2, style = RennolixType.caption)
    // Keeps the first three and last four digits, masking the rest.
    val maskedPhone = state.phone.replace(Regex("^(\\d{3})\\d+(\\d{4})$"), "$1****$2")
    // A number the pattern cannot match, such as 7 digits or one with a plus sign, is shown
    // unmasked. Only an empty or blank value shows the unbound label.
    InfoLine("手机号", maskedPhone.ifBlank { "未绑定" })
    RealnameLine(state.realnameStatus, onOpenRealname)
}
