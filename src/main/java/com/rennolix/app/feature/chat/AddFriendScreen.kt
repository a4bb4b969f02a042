/*
 * Lets the user look up one account by its exact phone number or account, then add it. The typed
 * text stays local to the composable, while the search, add and notice state all come from
 * ChatViewModel's uiState. The search button hands the text to search, which drives the searching
 * spinner and then either searchHit, shown as an avatar row with an add button, or searchMiss,
 * shown as a line of text. A notice from the model is shown once as a snackbar and then consumed.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.Card
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Ink
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Ink3
import com.rennolix.app.core.designsystem.Paper
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.network.resolveAvatarUrl
import com.rennolix.app.feature.friend.friendDisplayName

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddFriendScreen(
    onBack: () -> Unit,
    model: ChatViewModel = rememberChatViewModel(),
) {
    // The draft uses remember rather than rememberSaveable, so it starts empty again whenever the
    // screen re-enters composition.
    var draft by remember { mutableStateOf("") }
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    // Keying on notice restarts the effect only when the message changes. showSnackbar suspends
    // until the snackbar is dismissed, so consumeNotice runs after it has gone. A new notice
    // arriving meanwhile cancels this run and shows the new one.
    LaunchedEffect(state.notice) {
        val message = state.notice ?: return@LaunchedEffect
        snackbar.showSnackbar(message)
        model.consumeNotice()
    }

    // imePadding keeps the field and buttons above the soft keyboard. The back button calls
    // clearSearch before onBack, so the model's search state is reset before navigation leaves.
    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            TopAppBar(
                title = { Text("添加好友") },
                navigationIcon = {
                    IconButton(onClick = {
                        model.clearSearch()
                        onBack()
                    }) {
                        Icon(
                            painter = androidx.compose.ui.res.painterResource(
                                id = com.rennolix.app.core.designsystem.R.drawable.dx_arrow_left,
                            ),
                            contentDescription = "返回",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Paper,
                    titleContentColor = Ink,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Paper,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(Spacing.L),
            verticalArrangement = Arrangement.spacedBy(Spacing.M),
        ) {
            Text(
                text = "输入完整手机号或完整账号。只匹配整段，不支持模糊搜索。",
                color = Ink2,
                style = RennolixType.caption,
            )
            // The decorationBox draws the grey placeholder only while draft is empty and always
            // calls inner(). Dropping inner() would hide both the typed text and the cursor.
            BasicTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Card)
                    .padding(Spacing.M),
                textStyle = RennolixType.body,
                decorationBox = { inner ->
                    if (draft.isEmpty()) {
                        Text(
                            text = "手机号或账号",
                            color = Ink3,
                            style = RennolixType.body,
                        )
                    }
                    inner()
                },
            )
            // Whitespace-only input keeps the button disabled. Non-blank text goes to search
            // unchanged, so surrounding spaces are not trimmed here.
            val canSearch = draft.isNotBlank()
            // While searching is true the button shows its loading state.
            RennolixButton(
                text = "搜索",
                onClick = { model.search(draft) },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSearch,
                loading = state.searching,
            )
            // A hit takes precedence: if searchHit and searchMiss were both set, only the hit row
            // would appear. Copying the value into a local val lets the null check smart-cast hit.
            val hit = state.searchHit
            if (hit != null) {
                // The single title is reused as the visible name, the avatar's fallback name and
                // the avatar's content description.
                val title = friendDisplayName(hit.nickname, hit.rennolixId, hit.userId)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.S),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The stored avatarUrl goes through resolveAvatarUrl before it reaches the
                    // avatar.
                    AccountAvatar(
                        model = resolveAvatarUrl(hit.avatarUrl),
                        name = title,
                        modifier = Modifier.size(42.dp),
                        description = "${title}的头像",
                    )
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(title, color = Ink, style = RennolixType.cardTitle)
                        // The account line is omitted when rennolixId is null or blank.
                        if (!hit.rennolixId.isNullOrBlank()) {
                            Text(
                                "账号：${hit.rennolixId}",
                                color = Ink2,
                                style = RennolixType.caption,
                            )
                        }
                    }
                }
                // The add action receives the current draft text, not fields taken from hit.
                // Disabling it while busy stops repeated taps from starting a second add.
                RennolixButton(
                    text = "添加",
                    onClick = { model.addFromSearch(draft) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy,
                    loading = state.busy,
                )
            } else if (state.searchMiss) {
                // This line appears only when there is no hit and the model has flagged a miss.
                // When neither is set, nothing is shown below the search button.
                Text(
                    text = "未找到该用户",
                    color = Ink2,
                    style = RennolixType.body,
                )
            }
        }
    }
}
