/*
 * Renders the chat tab: a top bar, a two-way switch between the session list and the contacts
 * list, and a snackbar for one-off notices. Screen state comes from `ChatViewModel.uiState`, which
 * is collected with lifecycle awareness, except that the session rows are read from
 * `model.sessions`. User actions go straight back to the model: `refreshSessions`, `decide`,
 * `shareFriend` and `consumeNotice`. A periodic session refresh runs only while there is an
 * account session and the screen is resumed. Contacts are bucketed by the first letter of their
 * display name and shown in sorted buckets after the pending invitations.
 */
package com.rennolix.app.feature.chat

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.WarmCard
import com.rennolix.app.core.designsystem.SkeletonBlock
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmFill
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmIndigoSoft
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmInk3
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.network.resolveAvatarUrl
import com.rennolix.app.feature.friend.FriendCard
import com.rennolix.app.feature.friend.FriendRequestItem
import com.rennolix.app.feature.friend.friendDisplayName

@Composable
fun ChatTabScreen(
    onOpenSession: (ChatSession) -> Unit,
    onAddFriend: () -> Unit,
    onOpenDrawer: () -> Unit,
    model: ChatViewModel = rememberChatViewModel(),
) {
    // The segment lives in plain `remember`, not in the model or `rememberSaveable`, so it goes
    // back to Sessions whenever this composable leaves composition or the activity is recreated.
    var segment by remember { mutableStateOf(ChatSegment.Sessions) }
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the account session and the lifecycle, so a sign-in, sign-out or account switch
    // cancels the running loop and starts over. With a null session the effect returns at once and
    // no refresh runs.
    LaunchedEffect(state.accountSession, lifecycleOwner.lifecycle) {
        if (state.accountSession == null) return@LaunchedEffect
        // The block starts each time the lifecycle reaches RESUMED and is cancelled when it drops
        // below, so sessions refresh on first display, every 3 s while shown and on every resume.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            refreshSessionsWhileActive(model)
        }
    }
    // Keyed on the notice itself: `showSnackbar` suspends until the snackbar is dismissed or times
    // out, and only then is the notice consumed. If a new notice arrives first, this coroutine is
    // cancelled before `consumeNotice`, and the restarted effect shows the newer one.
    LaunchedEffect(state.notice) {
        val notice = state.notice ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(notice)
        model.consumeNotice()
    }

    // The outer `Box` lets the snackbar host overlay the bottom of the column instead of taking a
    // slot in its vertical flow.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(warmBase),
    ) {
    Column(modifier = Modifier.fillMaxSize()) {
        ChatTopBar(onAddFriend = onAddFriend, onOpenDrawer = onOpenDrawer)
        SegmentSwitch(
            segment = segment,
            onSelect = { segment = it },
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 12.dp),
        )
        if (segment == ChatSegment.Sessions) {
            // Loading and error flags come from `uiState`, while the rows come from
            // `model.sessions`, so both must be read in this composition for the list to update.
            SessionList(list = model.sessions, loading = state.sessionsLoading, error = state.sessionsError, onRetry = model::refreshSessions, onOpenSession = onOpenSession)
        } else {
            // Accept and reject share one model call and differ only in the boolean passed to
            // `decide`.
            ContactsList(
                incoming = state.incoming,
                contacts = state.contacts,
                onAccept = { model.decide(it, true) },
                onReject = { model.decide(it, false) },
                onShare = { userId ->
                    model.shareFriend(userId) { text ->
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, text)
                        }
                        context.startActivity(Intent.createChooser(intent, "分享名片"))
                    }
                },
            )
        }
    }
    // Aligned to the bottom centre of the enclosing `Box`, so the snackbar floats over the lists.
    SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
private fun ChatTopBar(
    onAddFriend: () -> Unit,
    onOpenDrawer: () -> Unit,
) {
    // The title sits after the drawer button, and the spacer pushes the add-friend action to the
    // far end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 10.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onOpenDrawer) {
            Icon(
                Icons.Outlined.Menu,
                contentDescription = "打开侧栏",
                modifier = Modifier.size(19.dp),
                tint = warmInk,
            )
        }
        Text(
            text = "聊天",
            color = warmInk,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Spacer(modifier = Modifier.weight(1f))
        // The 44 dp minimum height gives the action a usable touch target. Clipping comes before
        // background and `clickable`, so the fill and the ripple both follow the rounded shape.
        Row(
            modifier = Modifier
                .heightIn(min = 44.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(WarmCard)
                .border(1.dp, warmLine, RoundedCornerShape(14.dp))
                .clickable(
                    role = Role.Button,
                    onClick = onAddFriend,
                )
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.Add,
                contentDescription = "加好友",
                modifier = Modifier.size(17.dp),
                tint = warmAction,
            )
            // Its semantics are cleared because the icon already carries the same description.
            // Without this, a screen reader would announce the label twice for the one button.
            Text(
                text = "加好友",
                modifier = Modifier.clearAndSetSemantics { },
                color = warmAction,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun SegmentSwitch(
    segment: ChatSegment,
    onSelect: (ChatSegment) -> Unit,
    modifier: Modifier = Modifier,
) {
    // `selectableGroup` together with `Role.Tab` on each item exposes the two items to
    // accessibility as a single tab set. Equal weights split the width in half.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(warmFill)
            .border(1.dp, warmLine, RoundedCornerShape(16.dp))
            .padding(4.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        SegmentItem(
            text = "会话",
            selected = segment == ChatSegment.Sessions,
            onClick = { onSelect(ChatSegment.Sessions) },
            modifier = Modifier.weight(1f),
        )
        SegmentItem(
            text = "通讯录",
            selected = segment == ChatSegment.Contacts,
            onClick = { onSelect(ChatSegment.Contacts) },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun SegmentItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the selected item gets the card background, and it also switches to the action colour
    // and a heavier weight. The unselected item shows the switch's fill through its transparent
    // background.
    Box(
        modifier = modifier
            .heightIn(min = 42.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) WarmCard else Color.Transparent)
            .selectable(
                selected = selected,
                role = Role.Tab,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) warmAction else warmInk2,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
        )
    }
}

/**
 * Picks one of three states. While loading with no rows, four skeleton rows stand in. When there
 * are no rows and loading is false, the empty or error view appears. Otherwise the real list
 * shows, even during a reload: with `loading` true and 3 sessions, the 3 stale rows stay visible
 * rather than flashing back to skeletons.
 */
@Composable
private fun SessionList(list: List<ChatSession>, loading: Boolean, error: String?, onRetry: () -> Unit, onOpenSession: (ChatSession) -> Unit) = if (loading && list.isEmpty()) LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { items(4) { SessionSkeleton() } } else if (list.isEmpty()) EmptySessions(error, onRetry) else LazyColumn(
    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
) {

    // Rows are keyed by session id, so scroll position and item state follow a session when the
    // list reorders. Ids must be unique within the list, because `LazyColumn` rejects duplicate
    // keys.
    items(list.size, key = { list[it].id }) { SessionRow(list[it]) { onOpenSession(list[it]) } }
}

/** 会话首屏加载占位：完成前不能误判“还没有会话”。 */
@Composable
internal fun SessionSkeleton() {
    // Matches `SessionRow`'s geometry: a 44 dp avatar, a name line and a preview line, and a short
    // time stub on the right. This keeps the swap to real rows from shifting the layout.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .warmCard(RoundedCornerShape(20.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SkeletonBlock(Modifier.size(44.dp), CircleShape)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            SkeletonBlock(Modifier.width(96.dp).height(13.dp), RoundedCornerShape(6.dp))
            SkeletonBlock(Modifier.fillMaxWidth(0.72f).height(11.dp), RoundedCornerShape(5.dp))
        }
        SkeletonBlock(Modifier.width(32.dp).height(10.dp), RoundedCornerShape(5.dp))
    }
}

/**
 * A non-null error changes all three parts: the headline, the detail text (the error message
 * replaces the hint) and the presence of the retry pill.
 */
@Composable
private fun EmptySessions(error: String?, onRetry: () -> Unit) = Column(
    modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)
        .padding(top = 40.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    Text(
        if (error != null) "会话暂时加载失败" else "还没有会话",
        color = warmInk,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
    // Error messages may be long, so up to two centred lines are allowed before ellipsis.
    Text(
        if (error == null) "订单、好友、询价和活动群聊都会出现在这里" else error,
        modifier = Modifier.padding(top = 6.dp),
        color = warmInk3,
        fontSize = 11.5.sp,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
    if (error != null) {
        // Retry calls the same `refreshSessions` that the model uses, so it sets the loading state
        // again, and the skeletons return while the list is still empty.
        Text(
            "重试",
            modifier = Modifier
                .padding(top = 12.dp)
                .clip(RoundedCornerShape(50))
                .background(warmOrangeSoft)
                .clickable(onClick = onRetry)
                .padding(horizontal = 16.dp, vertical = 7.dp),
            color = warmOrange,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

@Composable
internal fun SessionRow(session: ChatSession, onClick: () -> Unit) {
    Row(

        modifier = Modifier
            .fillMaxWidth()
            .warmCard(RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank session name falls back to a fixed character for the avatar placeholder, but the
        // spoken description still uses the raw name.
        AccountAvatar(
            model = resolveAvatarUrl(session.avatarUrl),
            name = session.name.ifBlank { "伴" },
            modifier = Modifier.size(44.dp),
            shape = RoundedCornerShape(13.dp),
            description = "${session.name}的头像",
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // `fill = false` lets the name take only the width it needs, but shrink and
                // ellipsize when space runs out, so the type tag right after it stays visible.
                Text(
                    text = session.name,
                    modifier = Modifier.weight(1f, fill = false),
                    color = warmInk,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                SessionTypeTag(session)
            }
            // The subject line is shown only when it adds something: it is hidden when null, blank
            // or identical to the session name.
            session.subject
                ?.takeIf { it.isNotBlank() && it != session.name }
                ?.let {
                    Text(
                        text = it,
                        color = warmInk2,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The mention marker comes before the preview in the same row. The preview uses
                // `fill = false` too, so it is the part that truncates.
                if (session.hasUnreadMention) {
                    Text(
                        text = "有人 @ 我",
                        color = warmAction,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
                Text(
                    text = session.lastMessage.ifBlank { "还没有消息，打个招呼吧" },
                    modifier = Modifier.weight(1f, fill = false),
                    color = warmInk2,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // Aligned to the top of the row and capped at 78 dp wide, so a long time string ellipsizes
        // instead of squeezing the text column.
        Column(
            modifier = Modifier
                .align(Alignment.Top)
                .widthIn(max = 78.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (session.time.isNotBlank()) {
                Text(
                    text = session.time,
                    color = warmInk2,
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            if (session.unread > 0) {
                // The badge replaces its semantics with the exact count. A screen reader therefore
                // hears "150 条未读消息" even though the badge shows "99+".
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 16.dp, minHeight = 16.dp)
                        .background(warmAction, CircleShape)
                        .padding(horizontal = 5.dp)
                        .clearAndSetSemantics {
                            contentDescription = "${session.unread} 条未读消息"
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (session.unread > 99) "99+" else session.unread.toString(),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

@Composable
private fun SessionTypeTag(session: ChatSession) {
    // An exhaustive `when` over the four sources gives each one a background and foreground pair.
    // Inquiry and activity use fixed colours instead of design-system tokens.
    val (background, foreground) = when (session.source) {
        SessionSource.ORDER -> warmOrangeSoft to warmAction
        SessionSource.INQUIRY -> Color(0xFFF5F3F0) to warmInk2
        SessionSource.FRIEND -> warmIndigoSoft to warmIndigo
        SessionSource.ACTIVITY -> Color(0xFFEAF6F3) to Color(0xFF277362)
    }
    // The label text comes from `displayTypeLabel`, not from the source, and is capped at 75 dp so
    // it cannot crowd the name.
    Text(
        text = session.displayTypeLabel,
        modifier = Modifier
            .widthIn(max = 75.dp)
            .clip(RoundedCornerShape(50))
            .background(background)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = foreground,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

@Composable
private fun ContactsList(
    incoming: List<FriendRequestItem>,
    contacts: List<FriendCard>,
    onAccept: (Long) -> Unit,
    onReject: (Long) -> Unit,
    onShare: (Long) -> Unit,
) {
    // Contacts are bucketed by the first letter of their display name. `toSortedMap` orders the
    // buckets by string comparison, so "#" (code 0x23) comes before "A", and letters outside
    // Latin, such as CJK characters that pass `isLetter`, sort after "Z" by code point. Within a
    // bucket, the input order is kept.
    val sortedLetters = contacts
        .groupBy { friend -> friendDisplayName(friend.nickname, friend.rennolixId, friend.userId).letterOf() }
        .toSortedMap()

    LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp)) {
        // The invitations header always renders, so the section is visible even when it is empty.
        item { ContactsLetterHeader("邀请") }
        if (incoming.isEmpty()) {
            item { EmptyMiniState("没有待处理邀请") }
        }
        // Keys are prefixed "req-" and "friend-" because a request id and a friend's user id can
        // be the same number, and one `LazyColumn` needs distinct keys across both sections.
        items(incoming.size, key = { "req-" + incoming[it].id }) { FriendRequestRow(incoming[it], onAccept, onReject) }
        if (contacts.isEmpty()) {
            // The friend empty state is separate from the invitations one, so a user can see both
            // sections empty at the same time.
            item { EmptyMiniState("还没有好友") }
        }
        sortedLetters.forEach { (letter, friends) ->
            item { ContactsLetterHeader(letter) }
            items(friends.size, key = { "friend-" + friends[it].userId }) {
                // A new `FriendCardItemContent` is built for each item from the whole letter
                // bucket and `onShare`. `Content` receives the index within that bucket, not
                // within the full contacts list.
                with(FriendCardItemContent(friends, onShare)) { Content(it) }
            }
        }
    }
}

@Composable
fun FriendRequestRow(request: FriendRequestItem, onAccept: (Long) -> Unit, onReject: (Long) -> Unit) {
    // The name is resolved from nickname, id and sender user id in the same order `ContactsList`
    // uses for friends. A request and the friend it becomes therefore show the same name.
    val displayName = friendDisplayName(request.nickname, request.rennolixId, request.fromUserId)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A null avatar URL is passed on as an empty string, because `ContactIdentity` takes a
        // non-null value.
        ContactIdentity(displayName, request.avatarUrl.orEmpty(), request.attributionText)
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons pass the request's own id, not the sender's user id. That id is what
            // `ContactsList` forwards to `model.decide`.
            WarmActionButton(
                "通过",
                true,
                { onAccept(request.id) },
                Modifier.weight(1f),
            )
            WarmActionButton(
                "拒绝",
                false,
                { onReject(request.id) },
                Modifier.weight(1f),
            )
        }
    }
}

@Composable
internal fun ContactIdentity(name: String, avatarUrl: String, attribution: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AccountAvatar(
            model = resolveAvatarUrl(avatarUrl),
            name = name,
            modifier = Modifier.size(36.dp),
            description = "${name}的头像",
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(name, color = warmInk, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            if (attribution.isNotBlank()) {
                Text(
                    text = attribution,
                    color = warmInk2,
                    fontSize = 11.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Only the first character counts. "anna" gives "A" and "Émile" gives "É", while "9527", an empty
 * string or a leading symbol all give "#".
 */
private fun String.letterOf(): String = firstOrNull()?.takeIf { it.isLetter() }?.toString()?.uppercase() ?: "#"

@Composable
private fun WarmActionButton(text: String, primary: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .height(34.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (primary) warmOrange else warmFill)
            .border(1.dp, if (primary) warmOrange else warmLine, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {

        Text(
            text = text,
            color = if (primary) Color.White else warmInk,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
