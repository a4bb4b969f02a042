/*
 * Builds a left-hand drawer that the screen content slides aside to reveal. PersonalSpace keeps a
 * saved open flag and animates an offset from 0 to the panel width. It hands the screen content an
 * opener callback, and a scrim or the back key closes the drawer again. While the drawer is
 * showing, PersonalSpaceContents shows shortcuts, assistant topics and searchable chat history
 * from AgentHistoryViewModel, and the account row comes from the profile view model. Choices that
 * open a chat close the drawer first and then go through openAssistant, so only one assistant chat
 * entry stays stacked.
 */
package com.rennolix.app.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.network.resolveAvatarUrl
import com.rennolix.app.feature.agent.AgentHistoryViewModel
import com.rennolix.app.feature.profile.MineNote
import com.rennolix.app.feature.profile.rememberProfileViewModel

/**
 * The shortcuts are drawn in one row with equal weights, so these four share the panel width
 * evenly. Their routes go straight to navigate with launchSingleTop.
 */
internal val shortcuts = listOf(
    SpaceShortcut("我的订单", "orders", Icons.Outlined.ReceiptLong, warmAction),
    SpaceShortcut("钱包", "wallet", Icons.Outlined.AccountBalanceWallet, Color(0xFF986324)),
    SpaceShortcut("活动收藏", "activity_favorites", Icons.Outlined.BookmarkBorder, warmIndigo),
    SpaceShortcut("服务能力", Routes.mineNote(MineNote.SKILLS.key), Icons.Outlined.WorkOutline, warmAction)
)

fun NavController.openAssistant(route: String) {
    // The route is read before navigate runs, so the check looks at the screen being left and not
    // at the new one.
    val source = currentDestination?.route
    navigate(route) {
        // Replace an already open assistant chat instead of stacking another one
        if (source == "agent_chat?seed={seed}&thread={thread}&new={new}&topic={topic}") {
            // With inclusive set, the open chat entry itself is popped too, so pressing back in
            // the new chat returns to whatever was under the old one.
            popUpTo("agent_chat?seed={seed}&thread={thread}&new={new}&topic={topic}") { inclusive = true }
        }
    }
}

/**
 * Hosts the drawer around the screen content. The content gets an opener callback and calls it,
 * for example from a menu button, to slide the drawer in.
 */
@Composable
fun PersonalSpace(
    nav: NavController,
    topic: AssistantTopic = AssistantTopic.GENERAL,
    content: @Composable (onOpen: () -> Unit) -> Unit
) {
    // Saved across configuration changes, so a rotated screen keeps the drawer open or closed.
    var open by rememberSaveable { mutableStateOf(false) }
    val focus = LocalFocusManager.current

    // Focus is cleared first so the search field does not keep text input while the panel slides
    // away.
    fun close() {
        focus.clearFocus()
        open = false
    }

    // Closes before navigating, so the drawer is already shut when the user comes back to this
    // screen.
    fun chat(route: String) {
        close()
        nav.openAssistant(route)
    }

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .clipToBounds()
            .background(warmBase)
    ) {
        // On a 360dp wide screen the panel is 302.4dp. On a 600dp screen, 84% would be 504dp, so
        // the 380dp cap applies.
        val panelWidth = minOf(maxWidth * 0.84f, 380.dp)
        // This animated value is the current slide distance, not just the target. Both the content
        // offset and the panel's lifetime are driven by it.
        val targetOffset by animateDpAsState(
            targetValue = if (open) panelWidth else 0.dp,
            label = "个人空间"
        )
        // The panel stays composed until the closing animation reaches 0dp, then leaves
        // composition. Its history refresh therefore runs again on each later opening.
        if (open || targetOffset > 0.dp) {
            Box(
                Modifier
                    .width(panelWidth)
                    .fillMaxHeight()
                    .systemBarsPadding()
                    .imePadding()
            ) {
                PersonalSpaceContents(
                    topic = topic,
                    onNavigate = { route ->
                        focus.clearFocus()
                        nav.navigate(route) { launchSingleTop = true }
                    },
                    onOpenThread = { threadId -> chat(Routes.agentThread(threadId)) },
                    onTopic = { selected ->
                        if (selected == topic &&
                            nav.currentDestination?.route == "agent_chat?seed={seed}&thread={thread}&new={new}&topic={topic}"
                        ) {
                            close()
                        } else if (selected == AssistantTopic.GENERAL) {
                            chat(Routes.agentChat(""))
                        } else {
                            chat(Routes.newAgentChat(selected))
                        }
                    },
                    onNewChat = { chat(Routes.newAgentChat(topic)) }
                )
            }
        }
        // This layer is drawn after the panel, so it covers the panel. Its opaque background hides
        // the panel wherever the two overlap during the slide.
        Box(
            Modifier
                .offset(x = targetOffset)
                .fillMaxSize()
                .background(warmBase)
        ) {
            // While the drawer is open, the shifted content is removed from accessibility, so
            // screen readers reach only the panel and the scrim.
            Box(
                if (open) {
                    Modifier
                        .fillMaxSize()
                        .clearAndSetSemantics {}
                } else {
                    Modifier.fillMaxSize()
                }
            ) {
                content {
                    focus.clearFocus()
                    open = true
                }
            }
            // A faint scrim over the shifted content. Tapping it closes the drawer, and its click
            // label names that action for accessibility.
            if (open) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(warmInk.copy(alpha = 0.09f))
                        .clickable(onClickLabel = "收起个人空间", role = Role.Button) { close() }
                )
            }
        }
    }

    // Only active while open. When the drawer is closed, back presses fall through to normal
    // navigation.
    BackHandler(enabled = open) { close() }
}

@Composable
private fun PersonalSpaceContents(
    topic: AssistantTopic,
    onNavigate: (String) -> Unit,
    onOpenThread: (String) -> Unit,
    onTopic: (AssistantTopic) -> Unit,
    onNewChat: () -> Unit
) {
    // The view model comes from Hilt, scoped to the current ViewModelStoreOwner.
    val model: AgentHistoryViewModel = hiltViewModel()
    val stateHolder = model.state.collectAsStateWithLifecycle()
    val state by stateHolder
    val profile by rememberProfileViewModel().uiState.collectAsStateWithLifecycle()
    val queryHolder = rememberSaveable { mutableStateOf("") }
    var query by queryHolder
    // Runs once each time the panel enters composition, keyed on the model instance.
    LaunchedEffect(model) { model.refresh() }
    // The match ignores case, and untitled threads are matched against their placeholder title. A
    // blank or whitespace-only query trims to empty and keeps every thread.
    val filtered = state.threads.filter { (it.title ?: "未命名聊天").contains(query.trim(), true) }
    Column(Modifier.fillMaxSize().padding(horizontal = 10.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            placeholder = { Text("搜索聊天") },
            leadingIcon = { Icon(Icons.Outlined.Search, null) },
            singleLine = true,
            shape = CircleShape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = warmAction,
                unfocusedBorderColor = warmLine,
                focusedContainerColor = warmCard,
                unfocusedContainerColor = warmCard
            )
        )
        // The weight lets the list take the remaining height, which keeps the divider and account
        // row pinned at the bottom.
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(vertical = 4.dp),
            content = PersonalSpaceLambda4(filtered, onNavigate, topic, onTopic, onOpenThread, model, stateHolder, queryHolder),
        )
        HorizontalDivider(color = warmLine)
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable(role = Role.Button) { onNavigate("profile") }
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A blank nickname falls back to the same label for both the avatar and the name
                // text.
                AccountAvatar(resolveAvatarUrl(profile.avatarUrl), profile.nickname.ifBlank { "我的账户" }, Modifier.size(36.dp))
                Column {
                    Text(profile.nickname.ifBlank { "我的账户" }, fontWeight = FontWeight.SemiBold, color = warmInk, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("个人信息", color = warmInk2, fontSize = 12.sp)
                }
            }
            // Starts a fresh chat in the topic this screen was given, not in the topic last picked
            // in the list.
            Button(onClick = onNewChat, colors = ButtonDefaults.buttonColors(containerColor = warmAction), contentPadding = PaddingValues(horizontal = 12.dp)) { Text("新对话") }
        }
    }
}

/**
 * Draws a 34dp rounded tile tinted at 10% alpha behind a 20dp icon in the full tint. The icon has
 * no content description because the shortcut's text label follows it.
 */
@Composable
internal fun SpaceIcon(vector: ImageVector, tint: Color) {
    Box(
        Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(tint.copy(alpha = 0.10f)),
        contentAlignment = Alignment.Center
    ) {
        Icon(vector, null, Modifier.size(20.dp), tint)
    }
}
