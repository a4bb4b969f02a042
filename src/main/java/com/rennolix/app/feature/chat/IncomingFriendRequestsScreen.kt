/*
 * Shows the signed-in user's incoming friend requests and lets each one be approved or rejected
 * through ChatViewModel. The list is read from the model's uiState and reordered locally before
 * display. Two effects tie the screen to that state: one reloads data whenever a session appears,
 * and one turns each notice into a snackbar and then clears it.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmTertiary
import com.rennolix.app.feature.friend.FriendRequestItem

/**
 * 收到的好友请求页面
 *
 * 来自 fromUserId 的请求排在最前。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IncomingFriendRequestsScreen(
    fromUserId: Long,
    onBack: () -> Unit,
    model: ChatViewModel = rememberChatViewModel()
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    // Recomputed only when the incoming list or fromUserId changes.
    val sortedIncoming = remember(state.incoming, fromUserId) {
        // The Boolean key sorts false before true, and the sort is stable. For example, with
        // fromUserId 7 and senders [5, 7, 5], the keys are [true, false, true], so the order
        // becomes [7, 5, 5].
        state.incoming.sortedWith(compareBy<FriendRequestItem> {
            it.fromUserId != fromUserId
        })
    }

    // Re-keyed on the session, so it reloads again after every sign-in change, not just once.
    LaunchedEffect(state.accountSession) {
        if (state.accountSession != null) model.refresh()
    }

    LaunchedEffect(state.notice) {
        val notice = state.notice ?: return@LaunchedEffect
        // This call suspends until the snackbar is dismissed, so the notice is cleared only after
        // it has been shown.
        snackbar.showSnackbar(notice)
        // Clearing the notice re-keys this effect with null, and it returns without showing
        // anything.
        model.consumeNotice()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("好友请求") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Outlined.ArrowBack, contentDescription = "返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                    titleContentColor = warmInk
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = warmBase
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(Spacing.l)
        ) {
            // An empty list still gets one placeholder item, so the column is never blank.
            if (sortedIncoming.isEmpty()) {
                item {
                    androidx.compose.material3.Text(
                        "暂时没有新的好友请求",
                        style = MaterialTheme.typography.bodyMedium,
                        color = warmTertiary
                    )
                }
            }
            // Ids must be unique, because LazyColumn rejects duplicate keys.
            items(sortedIncoming, key = { it.id }) { item ->
                FriendRequestRow(item, onAccept = { model.decide(it, true) }, onReject = { model.decide(it, false) })
            }
        }
    }
}
