/*
 * Renders three pieces of the activity group chat: a paged list of members to mention, a
 * quoted-reply chip, and a member profile dialog with a friend-request action. The suggestion list
 * keeps all its paging state locally and fetches through a suspend loader supplied by the caller.
 * The dialog reads shared profile state from ActivityChatViewModel and shows it only when it
 * belongs to the requested user. In both, a retry is a counter used as a LaunchedEffect key, so
 * increasing it cancels and reruns the load.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.Stickers
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.brandSoft
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.ink3
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.network.ActivityChatParticipant
import com.rennolix.app.core.network.ActivityChatParticipantPage
import com.rennolix.app.core.network.ActivityChatReply
import com.rennolix.app.core.network.resolveAvatarUrl

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/**
 * Lists members for a mention query and calls onPick for the tapped one; load gets the trimmed
 * query and a cursor, null for the first page, and returns the members plus nextBeforeId for the
 * following page.
 */
@Composable
internal fun ActivityChatSuggestions(
    query: String,
    onPick: (ActivityChatParticipant) -> Unit,
    load: suspend (String, Long?) -> ActivityChatParticipantPage
) {
    // Every state here is remembered with query as key, so a new query drops the old list,
    // cursors, error and retry count and starts again with loading true.
    var participants by remember(query) { mutableStateOf(emptyList<ActivityChatParticipant>()) }
    var cursor by remember(query) { mutableStateOf<Long?>(null) }
    // cursor is the page being requested and nextCursor the page offered by the load-more button;
    // copying nextCursor into cursor restarts the effect.
    var nextCursor by remember(query) { mutableStateOf<Long?>(null) }
    var loading by remember(query) { mutableStateOf(true) }
    var failed by remember(query) { mutableStateOf(false) }
    var retry by remember(query) { mutableIntStateOf(0) }
    // A change to query, cursor or retry cancels the running load and starts a new one, so a reply
    // to an outdated query cannot overwrite the list.
    LaunchedEffect(query, cursor, retry) {
        loading = true
        failed = false
        try {
            // Only a fresh query's first page, before any retry, waits 180 ms, so fast typing
            // cancels the effect before load is called; later pages and retries load at once.
            if (cursor == null && retry == 0) delay(180)
            val page = load(query.trim(), cursor)
            // The first page replaces the list; later pages are appended and distinctBy keeps the
            // first row per userId, which the LazyColumn keys need to be unique, e.g. ids [1, 2]
            // plus [2, 3] give [1, 2, 3].
            participants = if (cursor == null) page.participants else (participants + page.participants).distinctBy { it.userId }
            nextCursor = page.nextBeforeId
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            failed = true
        } finally {
            // Runs on cancel too; a restarted effect sets loading back to true straight away.
            loading = false
        }
    }
    Column(Modifier.fillMaxWidth().background(card)) {
        HorizontalDivider(color = warmLine)
        // Caps the panel at 176 dp; longer lists scroll inside it.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 176.dp)) {
            items(participants, key = { it.userId }) { participant ->
                Row(
                    Modifier.fillMaxWidth().clickable(onClickLabel = "@ ${participant.nickname}") { onPick(participant) }
                        .padding(horizontal = Spacing.m, vertical = Spacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.s),
                ) {
                    AccountAvatar(resolveAvatarUrl(participant.avatarUrl), participant.nickname, Modifier.size(32.dp), description = "${participant.nickname}的头像")
                    Column(Modifier.weight(1f)) {
                        Text(participant.nickname, color = ink, style = RennolixType.body, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text("@${participant.publicId}", color = ink3, style = RennolixType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            // A single footer item after the rows holds the spinners, the action button or the
            // empty message.
            item {
                // Large centred spinner only for a query's first load before any retry, while no
                // rows are shown.
                if (participants.isEmpty() && loading && retry == 0) {
                    Row(Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(Spacing.m), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(20.dp), color = brand, strokeWidth = 2.dp)
                    }
                }
                // Small spinner under the existing rows while a later page or a retry is loading.
                if (loading && (retry > 0 || cursor != null)) {
                    Row(Modifier.fillMaxWidth().padding(vertical = Spacing.s), horizontalArrangement = Arrangement.Center) {
                        CircularProgressIndicator(Modifier.size(18.dp), color = brand, strokeWidth = 2.dp)
                    }
                }
                // Failure wins over the other footers; retry reruns the effect with the same
                // cursor, so the failed page is fetched again rather than the first page.
                if (failed) {
                    TextButton(onClick = { retry += 1 }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text("重试", color = brand, fontWeight = FontWeight.Bold)
                    }
                } else if (!loading && nextCursor != null) {
                    // nextCursor is null when the last page gave no cursor, which hides the
                    // button.
                    TextButton(onClick = { cursor = nextCursor }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text("加载更多", color = brand, fontWeight = FontWeight.Bold)
                    }
                } else if (!loading && participants.isEmpty()) {
                    // Shown only after a load finished without error and returned no members.
                    Text("暂无可提及的成员", color = ink2, style = RennolixType.caption, modifier = Modifier.fillMaxWidth().padding(Spacing.m), textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * onDismiss picks the layout: with it, a full-width strip above the composer with a close button;
 * without it, a compact bubble up to 280 dp wide. Tapping opens the original only when the reply
 * is available and onOpen is given.
 */
@Composable
internal fun ActivityChatQuote(reply: ActivityChatReply, onOpen: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null) {
    val interactive = reply.available && onOpen != null
    val shape = RoundedCornerShape(8.dp)
    val baseModifier = if (onDismiss == null) Modifier.widthIn(max = 280.dp) else Modifier.fillMaxWidth().padding(horizontal = Spacing.m, vertical = Spacing.xs)
    Row(
        baseModifier.clip(shape).background(brandSoft).then(
            if (interactive) Modifier.clickable(onClickLabel = "查看原消息", onClick = onOpen) else Modifier
        ).padding(start = Spacing.s),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A preview that Stickers.parse recognises is replaced by a short label instead of showing
        // the raw sticker text.
        val preview = reply.preview.orEmpty().let { if (Stickers.parse(it) != null) "[表情]" else it }
        // Joins sender and preview with " · ", dropping null or blank parts; if nothing is left a
        // generic label is used. For example, sender "A" with an empty preview shows just "A".
        Text(
            text = if (reply.available) listOfNotNull(reply.senderNickname, preview).filter { it.isNotBlank() }.joinToString(" · ").ifBlank { "查看原消息" } else "原消息不可用",
            color = if (reply.available) ink2 else ink3,
            style = RennolixType.caption,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            modifier = if (onDismiss != null) Modifier.weight(1f) else Modifier.padding(Spacing.s),
        )
        // Close button exists only in the dismissible composer form.
        onDismiss?.let { dismiss -> IconButton(onClick = dismiss) { Icon(Icons.Default.Close, contentDescription = "取消回复", modifier = Modifier.size(16.dp), tint = ink2) } }
    }
}

/**
 * Shows a group member's profile and relationship and offers the action that fits it; loading and
 * the friend request go through viewModel.
 */
@Composable
internal fun ActivityChatProfileDialog(
    publicId: String,
    userId: Long,
    viewModel: ActivityChatViewModel,
    onDismiss: () -> Unit,
    onOpenPrivateChat: () -> Unit,
    onOpenIncomingRequests: () -> Unit,
) {
    val state by viewModel.profile.collectAsStateWithLifecycle()
    // The profile flow is shared and may still hold a different user's data, so it is ignored
    // until its userId matches; until then profile is null and a spinner shows.
    val profile = state.takeIf { it.userId == userId }
    val loaded = profile?.profile
    var retry by remember(userId) { mutableIntStateOf(0) }
    // Loads when the dialog opens, when the target changes, and again each time the retry counter
    // goes up.
    LaunchedEffect(publicId, userId, retry) { viewModel.loadProfile(publicId, userId) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("群成员资料") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
                if (loaded != null) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.m)) {
                        AccountAvatar(resolveAvatarUrl(loaded.avatarUrl), loaded.nickname, Modifier.size(48.dp), description = "${loaded.nickname}的头像")
                        Column {
                            Text(loaded.nickname, color = ink, style = RennolixType.cardTitle)
                            // Known relationship values map to fixed labels; any other value falls
                            // through to the flags, where requiresOwnMessage is checked before
                            // canRequestFriend.
                            Text(when (loaded.relationship) {
                                "SELF" -> "我自己"
                                "FRIENDS" -> "已是好友"
                                "OUTGOING_PENDING" -> "好友申请待确认"
                                "INCOMING_PENDING" -> "对方已发送好友申请"
                                else -> when {
                                    loaded.requiresOwnMessage -> "先在本群发送一条消息，即可添加对方为好友"
                                    loaded.canRequestFriend -> "尚未添加为好友"
                                    else -> "当前无法从群聊添加对方"
                                }
                            }, color = ink2, style = RennolixType.caption)
                        }
                    }
                }
                // Spinner while the state belongs to another user or a load is running.
                if (profile == null || profile.loading) CircularProgressIndicator(Modifier.size(24.dp), color = brand)
                profile?.error?.let { Text(it, color = ink2, style = RennolixType.caption) }
            }
        },
        confirmButton = {
            if (loaded?.relationship == "FRIENDS") {
                // Buttons are chosen in order: friends can message, an incoming request can be
                // handled, otherwise a request is offered if allowed; retry appears only when
                // nothing loaded and an error exists.
                TextButton(onClick = onOpenPrivateChat) { Text("发消息") }
            } else if (loaded?.relationship == "INCOMING_PENDING") {
                TextButton(onClick = onOpenIncomingRequests) { Text("处理申请") }
            } else if (loaded?.canRequestFriend == true) {
                // Disabled while sending, so repeated taps cannot start another request until the
                // first returns.
                TextButton(onClick = { viewModel.requestFriend(publicId, userId) }, enabled = !(profile?.sending == true)) {
                    Text(
                        when {
                            profile?.sending == true -> "发送中"
                            profile?.sent == true || profile?.error?.contains("30 天") == true -> "已发送"
                            profile?.error?.contains("2200") == true -> "等待确认"
                            profile?.error?.contains("好友数量上限") == true -> "数量已满"
                            profile?.error?.contains("拉黑") == true -> "暂不可发送"
                            profile?.error?.contains("不能添加") == true -> "暂不可添加"
                            profile?.error?.contains("取消") == true -> "冷却中"
                            else -> "添加好友"
                        }
                    )
                }
            } else if (loaded == null && profile?.error != null) {
                // Bumping retry reruns the LaunchedEffect above, which calls loadProfile again.
                TextButton(onClick = { retry += 1 }) { Text("重试") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        containerColor = card,
    )
}
