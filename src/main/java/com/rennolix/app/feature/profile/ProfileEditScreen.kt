/*
 * Builds the profile-editing screen in Compose. ProfileEditScreen collects the ViewModel's
 * UiState, registers an image picker and a share action, and hands everything to the stateless
 * ProfileEditBody as values and callbacks. ProfileEditBody keeps a local nickname draft and picks
 * a loading, error or edit layout from the state. A picked image goes through selectAvatar into
 * state.pendingAvatar, which opens the confirmation dialog. From there the dialog either uploads
 * through uploadAvatar or clears the choice with selectAvatar(null).
 */
package com.rennolix.app.feature.profile

import android.content.Context
import android.content.Intent

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.risk
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.network.resolveAvatarUrl

/** 我的侧「编辑资料」页：可编辑昵称和头像。 */
@Composable
fun ProfileEditScreen(
    onBack: () -> Unit,
    onEditRennolixId: () -> Unit = {},
    onOpenRealname: () -> Unit = {},
    model: ProfileViewModel = rememberProfileViewModel(),
) {
    // Recomposes on every new uiState. The lifecycle-aware collector only collects while the
    // lifecycle is at least STARTED.
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The picker passes a null uri when the user backs out. Only a non-null uri reaches the model,
    // so cancelling the picker leaves the state untouched.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) model.selectAvatar(uri)
    }
    // The method references bind to this model instance. The picker request uses ImageOnly, so
    // only images can be chosen as an avatar.
    ProfileEditBody(
        state = state,
        onBack = onBack,
        onSave = model::saveNickname,
        onEditRennolixId = onEditRennolixId,
        onOpenRealname = onOpenRealname,
        onRetry = model::refreshProfile,
        onUploadAvatar = model::uploadAvatar,
        onShareCard = { shareMyself(model, context) },
        onPickAvatar = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
        onDismissAvatar = { model.selectAvatar(null) },
    )
}

/** 分享我自己的名片：把分享文案交给系统分享面板。 */
private fun shareMyself(model: ProfileViewModel, context: Context) {
    // The intent is built only inside the callback, so nothing launches unless the model invokes
    // it with the share text.
    model.shareMyself { text ->
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // createChooser shows the system chooser on every share rather than reusing a default app,
        // and passes the given title to it.
        context.startActivity(Intent.createChooser(send, "分享名片"))
    }
}

/** 无 VM 的资料编辑主体：加载 / 错误 / 编辑三种状态 + 头像确认弹窗。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileEditBody(
    state: ProfileViewModel.UiState,
    onBack: () -> Unit,
    onSave: (String) -> Unit,
    onEditRennolixId: () -> Unit = {},
    onOpenRealname: () -> Unit = {},
    onShareCard: () -> Unit = {},
    onRetry: () -> Unit = {},
    onPickAvatar: () -> Unit = {},
    onDismissAvatar: () -> Unit = {},
    onUploadAvatar: () -> Unit = {},
) {
    // remember has no keys, so the draft is seeded from the nickname once and later nickname
    // changes do not reset it. The effect below handles those. edited becomes true on the first
    // keystroke and is never set back to false here.
    var draft by remember { mutableStateOf(state.nickname) }
    var edited by remember { mutableStateOf(false) }
    // 用户尚未改动时，资料就绪后用服务端昵称回填输入框
    LaunchedEffect(state.profileReady, state.nickname) {
        // For example, if the draft starts as an empty nickname while loading and the profile then
        // arrives with "Ann", the effect reruns and the draft becomes "Ann". After the user has
        // typed, later nickname changes leave the draft alone.
        if (!edited && state.profileReady) draft = state.nickname
    }
    // imePadding shrinks the scaffold above the soft keyboard so the focused field and the save
    // button can still be scrolled into view.
    Scaffold(
        modifier = Modifier.imePadding(),
        containerColor = warmBase,
        topBar = {
            TopAppBar(
                title = { Text("编辑资料") },
                navigationIcon = { ProfileEditBackButton(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = warmBase),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.l),
            verticalArrangement = Arrangement.spacedBy(Spacing.m),
        ) {
            // Order matters here. The skeleton shows only before the first successful load. For
            // example, with profileLoading=true, profileReady=true and profileError=null, the edit
            // form stays on screen during a refresh.
            when {
                state.profileLoading && !state.profileReady ->
                    MineCard {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            FriendsSkeletonList(rows = 3)
                        }
                    }

                // A non-null error replaces the form with the error card, whose retry calls
                // onRetry, which the screen wires to refreshProfile.
                state.profileError != null ->
                    MineCard {
                        ProfileEditLoadError(error = state.profileError, onRetry = onRetry)
                    }

                else -> {
                    MineCard {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.m)) {
                            // The small avatar shows the stored avatar through resolveAvatarUrl
                            // and labels it with the saved nickname, not the draft being typed.
                            AccountAvatar(resolveAvatarUrl(state.avatarUrl), state.nickname, Modifier.size(56.dp))
                            TextButton(onClick = onPickAvatar) { Text("更换头像") }
                        }
                        // Every edit marks the draft as user-owned, so the effect above stops
                        // overwriting it with the stored nickname.
                        OutlinedTextField(
                            value = draft,
                            onValueChange = {
                                edited = true
                                draft = it
                            },
                            label = { Text("昵称") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Only the verified state gets RealnameLine; any other state shows a
                        // go-verify line that also opens real-name verification.
                        if (state.realnameStatus == "VERIFIED") {
                            // A literal "VERIFIED" is passed here, so this line always renders the
                            // verified text.
                            RealnameLine("VERIFIED", onOpenRealname)
                        } else {
                            // The whole row is clickable. "去认证" does not start with "未", so
                            // InfoLine draws it in ink rather than risk.
                            Box(modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenRealname)) {
                                InfoLine("实名状态", "去认证")
                            }
                        }
                    }
                    ProfileGroup {
                        // The trailing copy action copies the same rennolixId that is displayed.
                        IdentityId(
                            rennolixId = state.rennolixId,
                            trailing = { RennolixCopyAction(text = state.rennolixId) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text(
                            text = "用于好友搜索和双方认识名片",
                            style = RennolixType.caption,
                            color = ink2,
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                        ) {
                            // Both actions get weight(1f), so they split the row's width equally
                            // after the xs gap.
                            MineAction(
                                label = "改名",
                                onClick = onEditRennolixId,
                                modifier = Modifier.weight(1f),
                            )
                            MineAction(
                                label = "分享名片",
                                onClick = onShareCard,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                    val saveLabel = if (state.saving) "保存中…" else "保存"
                    // A blank draft, such as "   ", or a save already in progress disables the
                    // button, so a second save cannot start while one is pending.
                    val saveEnabled = !state.saving && draft.isNotBlank()
                    // onSave receives the draft exactly as typed, without trimming.
                    MineAction(
                        label = saveLabel,
                        enabled = saveEnabled,
                        onClick = { onSave(draft) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Any save result the model puts in saveMessage appears below the button until
                    // the state clears it.
                    state.saveMessage?.let { Text(text = it, style = RennolixType.body, color = ink) }
                }
            }
        }
    }
    // The dialog sits outside the when branches and the Scaffold, so it shows whenever
    // pendingAvatar is set, whatever layout is underneath. During an upload, taps outside are
    // ignored and both buttons are disabled.
    state.pendingAvatar?.let { uri ->
        AlertDialog(
            onDismissRequest = { if (!state.avatarUploading) onDismissAvatar() },
            title = { Text("更换头像") },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(Spacing.s),
                ) {
                    // The preview loads the picked local uri directly, not resolveAvatarUrl.
                    AccountAvatar(uri, state.nickname, Modifier.size(128.dp), description = "所选头像")
                    // Upload feedback from avatarMessage shows under the preview in the risk
                    // color.
                    state.avatarMessage?.let { Text(it, color = risk) }
                }
            },
            confirmButton = {
                TextButton(onClick = onUploadAvatar, enabled = !state.avatarUploading) { Text(if (state.avatarUploading) "上传中…" else "上传") }
            },
            dismissButton = {
                TextButton(onClick = onDismissAvatar, enabled = !state.avatarUploading) { Text("取消") }
            },
        )
    }
}

@Composable
internal fun RealnameLine(realname: String, onClick: () -> Unit) {
    // Only the exact string "VERIFIED" counts as verified. Any other value, including an empty
    // string, shows the unverified text in risk.
    val ok = realname == "VERIFIED"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    ) {
        Text("实名认证", style = RennolixType.caption, color = ink2)
        Text(
            text = if (ok) "已认证" else "未认证",
            style = RennolixType.body,
            color = if (ok) ink else risk,
        )
    }
}

@Composable
internal fun InfoLine(label: String, value: String) {
    Column {
        Text(label, style = RennolixType.caption, color = ink2)
        // The color depends only on the first character of the value. A value starting with "未"
        // renders in risk, and anything else, including an empty value, renders in ink.
        Text(value, style = RennolixType.body, color = if (value.startsWith("未")) risk else ink)
    }
}
