/*
 * Shows the signed-in user's favorited activities in a lazy list, driven by state collected from
 * an injected view model. The top bar offers back navigation and a button that jumps to service
 * favorites. The body shows exactly one branch: an error with retry, a signed-out prompt, an empty
 * prompt, or the activity rows. Each row opens its activity by public id and can unfavorite it
 * through the view model, passing the session from the state the screen is showing.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmInk2

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActivityFavoritesScreen(
    onBack: () -> Unit,
    onOpenActivity: (String) -> Unit,
    onOpenServiceFavorites: () -> Unit,
    model: ActivityFavoritesViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle and pauses below STARTED, so the screen reflects new state
    // only while it is visible.
    val state by model.state.collectAsStateWithLifecycle()
    // The session is read from the same state snapshot being rendered, so an unfavorite click
    // sends the session that matches the displayed rows.
    val session = state.session
    Scaffold(
        containerColor = warmBase,
        topBar = {
            TopAppBar(
                title = { Text("我的收藏", fontWeight = FontWeight.ExtraBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    TextButton(onClick = onOpenServiceFavorites) {
                        Text("服务收藏")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                ),
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The branch order sets priority. For example, with error set and userId null, the
            // retry branch wins over the login prompt.
            if (state.error != null) {
                item {
                    // `state` is a delegated local, so `state.error` cannot be smart-cast after
                    // the null check, which is why the fallback to "" is needed.
                    Text(state.error ?: "", color = warmInk2)
                    TextButton(onClick = model::retry) { Text("重试") }
                }
            } else if (state.userId == null) {
                item {
                    ActivityEmptyState(
                        title = "登录后查看活动收藏",
                        supporting = "会话过期后，收藏列表不会显示；重新登录后会自动读取当前账号的收藏。",
                    )
                }
            } else if (state.items.isEmpty()) {
                item {
                    ActivityEmptyState(
                        title = "还没有活动收藏",
                        supporting = "在活动列表添加收藏后，这里会生成和后端一致的收藏记录。",
                    )
                }
            } else {
                // Keying by publicId keeps row identity stable when one row is removed. Duplicate
                // publicIds would make LazyColumn throw.
                items(state.items, key = { it.publicId }) { item ->
                    Column(horizontalAlignment = Alignment.End) {
                        ActivityRow(item, onClick = { onOpenActivity(item.publicId) })
                        // Passing false asks for removal, and the row disappears only once
                        // `state.items` changes.
                        TextButton(onClick = { model.setFavorite(item, false, session) }) {
                            Text("取消收藏")
                        }
                    }
                }
            }
        }
    }
}
