/*
 * Renders a full-screen editor for setting or changing the user's rennolix account ID. Each
 * keystroke passes through the input filter before it is stored in the local draft. Submitting
 * checks the submit policy: if the policy refuses, a confirmation dialog opens, and only
 * confirming it calls onConfirmChange. If the policy allows, onFirstSet is called directly. The
 * caller owns saving and reports progress back through saving and canChange, which lock the field
 * and the button.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.paper

/** 设置 / 修改 rennolix 账号的独立页面。
 *  - 输入时经 [RennolixIdInputFilter] 实时过滤。
 *  - 是否需要确认由 [RennolixIdSubmitPolicy] 决定；需要确认时弹出对话框。
 *  - 输入为空、与当前账号相同、不可修改或正在保存时，禁止提交。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RennolixIdEditor(
    currentId: String?,
    hint: String,
    canChange: Boolean,
    saving: Boolean,
    onBack: () -> Unit,
    onFirstSet: (String) -> Unit,
    onConfirmChange: (String) -> Unit,
) {
    // Keyed on currentId, so the draft resets to the new value whenever the caller supplies a
    // different ID. It starts empty when there is no ID yet.
    var draft by remember(currentId) { mutableStateOf(currentId ?: "") }
    // Holds the trimmed candidate waiting for confirmation. Any non-null value keeps the dialog on
    // screen.
    var pendingConfirm by remember { mutableStateOf<String?>(null) }
    val hasExisting = !currentId.isNullOrBlank()
    // The comparison trims the draft and ignores case, so with currentId "Alice_01" a draft of
    // "alice_01 " counts as unchanged and cannot be submitted.
    val unchanged = hasExisting && draft.trim().equals(currentId, ignoreCase = true)
    val canSubmit = canChange && draft.isNotBlank() && !unchanged && !saving

    // Every path out of the dialog clears pendingConfirm. Confirm clears it before calling
    // onConfirmChange, so the dialog closes even if the callback triggers recomposition.
    pendingConfirm?.let { next ->
        AlertDialog(
            onDismissRequest = { pendingConfirm = null },
            confirmButton = {
                TextButton(onClick = { pendingConfirm = null; onConfirmChange(next) }) { Text("确认修改") }
            },
            dismissButton = { TextButton(onClick = { pendingConfirm = null }) { Text("取消") } },
            title = { Text("修改账号") },
            text = { Text(RennolixIdChangePrompt.body(currentId.orEmpty(), next)) },
        )
    }

    Scaffold(
        containerColor = paper,
        topBar = {
            TopAppBar(
                title = { Text(if (hasExisting) "修改 rennolix 账号" else "设置 rennolix 账号") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Text(
                            "‹",
                            color = ink,
                            style = RennolixType.body.copy(fontSize = 22.sp, fontWeight = FontWeight.Bold),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = paper,
                    titleContentColor = ink,
                ),
            )
        },
    ) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).padding(Spacing.l),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(Spacing.m),
        ) {
            // An existing account shows the caller's hint through AccountText.display. A
            // first-time setup shows fixed text about the yearly change limit instead.
            val status = if (hasExisting) {
                AccountText.display(hint)
            } else {
                "首次设置不占用一年一次的修改机会。设置之后，每 365 天最多修改一次。"
            }
            Text(status, style = RennolixType.body, color = ink)
            Text(
                "6–20 位，须以字母开头，只能包含字母、数字、下划线或连字符，不能是纯数字。",
                style = RennolixType.caption,
                color = ink2,
            )
            // The draft only ever holds what sanitize returns, never the raw keystroke. The field
            // is read-only while changes are not allowed or a save is running, matching the
            // button's gating.
            BasicTextField(
                value = draft,
                onValueChange = {
                    draft = RennolixIdInputFilter.sanitize(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(card)
                    .padding(Spacing.m),
                enabled = canChange && !saving,
                textStyle = RennolixType.body,
                decorationBox = { inner ->
                    if (draft.isEmpty()) Text("字母开头，6–20 位", color = ink2)
                    inner()
                },
            )
            // The trimmed draft is what gets submitted. With confirmedChange = false, a refusal
            // from the policy routes the value through the dialog; an approval sends it straight
            // to onFirstSet. While saving, the button is disabled and shows its loading state.
            RennolixButton(
                if (hasExisting) "修改账号" else "设置账号",
                onClick = {
                    val next = draft.trim()
                    if (!RennolixIdSubmitPolicy.allow(hasExisting, confirmedChange = false)) pendingConfirm = next else onFirstSet(next)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSubmit,
                loading = saving,
            )
        }
    }
}
