/*
 * Shows a preview of a shared contact card, identified by a token, and lets the user add that
 * card's subject as a friend. On entry, and whenever the token changes, it asks the view model to
 * load the card. It then renders fields from ui.sharePreview, using placeholder text while no card
 * is loaded. Notices from the view model appear once in a snackbar and are then cleared. The add
 * button stays disabled until a card exists and while the model reports busy.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.paper
import com.rennolix.app.feature.friend.ShareCard

/**
 * 分享 token 预览页（用 onBack 回调返回）。
 * openShare(token) 拉卡片详情;【添加好友】→ addFromShare()。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendShareScreen(
    token: String,
    onBack: () -> Unit,
    model: ChatViewModel = rememberChatViewModel(),
) {
    val ui by model.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    // Keyed on token, so a new token loads its card again, while recomposition with the same token
    // does not.
    LaunchedEffect(token) { model.openShare(token) }
    // Keyed on the notice text, so each new message restarts this effect and cancels one still
    // showing.
    LaunchedEffect(ui.notice) {
        // A null notice means there is nothing pending, so the effect ends without touching the
        // snackbar.
        val msg = ui.notice ?: return@LaunchedEffect
        snackbar.showSnackbar(msg)
        // showSnackbar suspends until the snackbar is dismissed or times out, so the notice is
        // cleared only after it has been shown.
        model.consumeNotice()
    }

    val card: ShareCard? = ui.sharePreview
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = paper, titleContentColor = ink),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = paper,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(Spacing.l),
            verticalArrangement = Arrangement.spacedBy(Spacing.m),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(card?.subjectName ?: "名片", style = RennolixType.cardTitle, color = ink)
            // The safe call plus isNullOrBlank sends a null card, a null id or a blank id to the
            // unset fallback.
            Text(
                if (!card?.subjectRennolixId.isNullOrBlank()) "账号：${card?.subjectRennolixId}" else "账号：未设置",
                style = RennolixType.body,
                color = ink2,
            )
            Text(
                if (!card?.ownerName.isNullOrBlank()) "通过${card?.ownerName}的名片分享" else "通过名片分享",
                style = RennolixType.caption,
                color = ink2,
            )
            // loading mirrors busy, so the spinner shows while the add request runs, and a null
            // card keeps the button disabled.
            RennolixButton(
                text = "添加好友",
                onClick = { model.addFromShare() },
                enabled = card != null && !ui.busy,
                loading = ui.busy,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
