/*
 * Renders one activity's group chat as a Compose screen. The timeline, current user id and sending
 * flag are collected from the view model. A saveable draft holds the composer text, its mention
 * ranges and an optional quoted reply, and the send button posts all three through
 * activityChatPost. Effects load the room whenever the screen resumes, scroll either to a focused
 * message or to the newest one, and report mentions of the current user as read once they scroll
 * into view. The room status chooses between a dissolved notice, the live list with its composer,
 * or a loading and retry state. ChatRow draws each message, with long-press actions to quote it or
 * to @ its sender.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.Brand
import com.rennolix.app.core.designsystem.BrandSoft
import com.rennolix.app.core.designsystem.Card
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Ink
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StickerImage
import com.rennolix.app.core.designsystem.StickerPanel
import com.rennolix.app.core.designsystem.Stickers
import com.rennolix.app.core.designsystem.WarmAction
import com.rennolix.app.core.designsystem.WarmBase
import com.rennolix.app.core.designsystem.WarmFill
import com.rennolix.app.core.designsystem.WarmInk
import com.rennolix.app.core.designsystem.WarmInk2
import com.rennolix.app.core.designsystem.WarmOrangeSoft
import com.rennolix.app.core.designsystem.insertChatEmoji
import com.rennolix.app.core.designsystem.safeBottomBar
import com.rennolix.app.core.network.ActivityChatMention
import com.rennolix.app.core.network.ActivityChatMessageDto
import com.rennolix.app.core.network.ActivityChatParticipant
import com.rennolix.app.core.network.ActivityChatReply
import com.rennolix.app.core.network.resolveAvatarUrl
import com.rennolix.app.feature.chat.ChatMessageBubble
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * insertMention rejects a new mention when 20 already exist, so a draft holds at most 20 mention
 * ranges.
 */
internal const val ACTIVITY_CHAT_MENTION_LIMIT = 20
/**
 * Enforced by updateDraft, by insertMention and by the sticker panel's emoji insertion. The
 * snackbar text repeats the same number, so it must change together with this value.
 */
internal const val ACTIVITY_CHAT_TEXT_LIMIT = 500
/**
 * Compared against the roomStatus string from the timeline or the room. Any other value is treated
 * as an open room.
 */
private const val ROOM_CLOSED = "CLOSED"
private const val ROOM_CLOSING = "CLOSING"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActivityChatScreen(
    publicId: String,
    activityTitle: String,
    onBack: () -> Unit,
    initialMessageId: Long? = null,
    onOpenMessage: (Long) -> Unit = {},
    onUserClick: (Long) -> Unit = {},
    viewModel: ActivityChatViewModel = hiltViewModel(),
    onOpenActivityDetail: (() -> Unit)? = null,
) {
    // Every view of the room derives from this state: messages, the focus target, target loading
    // and failure, the load error and the latest status.
    val timeline by viewModel.timeline.collectAsStateWithLifecycle()
    val room = timeline.room
    val messages = room?.messages ?: emptyList()
    val myUserId by viewModel.myUserId.collectAsStateWithLifecycle()
    val sending by viewModel.sending.collectAsStateWithLifecycle()
    // The saver keeps both the selection and the text, so the caret survives recreation. Keying on
    // publicId gives each room its own draft.
    var draft by rememberSaveable(publicId, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue())
    }
    // Each range is a character span in draft.text. It must be shifted whenever text before it
    // changes, which is why every edit goes through updateDraft or insertMention.
    var mentions by rememberSaveable(publicId, stateSaver = mentionsSaver) {
        mutableStateOf(emptyList<ActivityChatMention>())
    }
    var quote by rememberSaveable(publicId, stateSaver = quoteSaver) { mutableStateOf<ActivityChatReply?>(null) }
    // A non-null value opens the profile dialog for that user. This is only done while the room is
    // not closed.
    var selectedUserId by rememberSaveable(publicId) { mutableStateOf<Long?>(null) }
    // Uses plain remember rather than rememberSaveable, so the sticker panel always starts closed
    // after recreation.
    var stickersOpen by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val composerFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Any bottom IME inset counts as the keyboard being open. This hides the context row and
    // banner to give the list more height.
    val keyboardVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // An @ query is only looked for when the caret is a single point and no IME composition is in
    // progress. Selecting text or composing a word therefore hides the suggestion list.
    val query = if (draft.selection.collapsed && draft.composition == null) {
        activityChatMentionQuery(draft.text, draft.selection.start, mentions)
    } else {
        null
    }
    // Text over the limit is refused, but a value with identical text is still accepted so caret
    // and selection moves work on a full draft. Mentions are recomputed from the old draft before
    // draft is replaced, because the update needs both values.
    fun updateDraft(value: TextFieldValue) {
        if (value.text.length <= ACTIVITY_CHAT_TEXT_LIMIT || value.text == draft.text) {
            mentions = updateActivityChatMentions(draft, value, mentions)
            draft = value
        }
    }
    // Closes the sticker panel before asking for focus and the keyboard, so the two never show
    // together.
    fun focusComposer() { stickersOpen = false; composerFocus.requestFocus(); keyboard?.show() }
    // 用 @ 提及替换正在输入的 @ 查询（replaceQuery）或当前选区
    fun insertMention(participant: ActivityChatParticipant, replaceQuery: Boolean) {
        // With replaceQuery the span runs from the @ query start to the caret. If no query is
        // active, it returns and nothing changes. Otherwise the current selection is replaced, or
        // the text is inserted at the caret when the selection is collapsed.
        val start = if (replaceQuery) query?.start ?: return else draft.selection.min
        val end = if (replaceQuery) draft.selection.start else draft.selection.max
        val token = "@${participant.nickname}"
        // A trailing space ends the token so typing can continue. Example: text "hi @ab" with the
        // caret at 6 and the query at 3 becomes "hi @Nick " with the caret at 9.
        val inserted = "$token "
        val text = draft.text.replaceRange(start, end, inserted).toString()
        if (text.length > ACTIVITY_CHAT_TEXT_LIMIT) {
            scope.launch { snackbar.showSnackbar("单条消息最多 500 个字符") }
            return
        }
        // Mentions after the edit move by inserted minus removed length. In the example above the
        // shift is 6 - 3 = 3, so a mention that started at 10 would move to 13.
        val shifted = replaceActivityChatMentions(mentions, start, end, inserted.length - (end - start))
        if (shifted.size >= ACTIVITY_CHAT_MENTION_LIMIT) {
            scope.launch { snackbar.showSnackbar("单条消息最多提及 20 次") }
            return
        }
        // The new range covers "@nickname" but not the trailing space. In the example it is 3..8.
        mentions = shifted + ActivityChatMention(participant.userId, start, start + token.length)
        draft = TextFieldValue(text, TextRange(start + inserted.length))
        focusComposer()
    }
    // openInitialMessage runs once each time these keys change. load then reruns on every resume,
    // because repeatOnLifecycle suspends until the effect is cancelled.
    LaunchedEffect(publicId, initialMessageId, lifecycle) {
        if (initialMessageId != null) viewModel.openInitialMessage(publicId, initialMessageId)
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.load(publicId)
        }
    }
    LaunchedEffect(Unit) {
        // showSnackbar suspends until dismissal, so collectLatest cancels a showing notice as soon
        // as a newer one arrives.
        viewModel.notices.collectLatest { snackbar.showSnackbar(it) }
    }
    // Jumps without animation to the focused message. Nothing happens if that id is not in the
    // loaded list.
    LaunchedEffect(timeline.focus) {
        val id = timeline.focus?.messageId ?: return@LaunchedEffect
        val idx = messages.indexOfFirst { it.id == id }
        if (idx >= 0) listState.scrollToItem(idx)
    }
    // Restarts when the newest message id changes or the focus or target-loading state flips. It
    // only follows the bottom while no message is focused and no target is loading.
    LaunchedEffect(messages.lastOrNull()?.id, timeline.focus == null, timeline.loadingTarget) {
        if (timeline.focus == null && !timeline.loadingTarget && messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }
    // 提及自己的消息在页面可见时上报已读
    LaunchedEffect(publicId, lifecycle, messages, myUserId, timeline.loadingTarget, timeline.failedTarget) {
        // Skips reporting while the user id is unknown, while a jump target is loading, or when
        // the initial target failed to load.
        if (myUserId <= 0L || timeline.loadingTarget ||
            (initialMessageId != null && timeline.failedTarget == initialMessageId)
        ) return@LaunchedEffect
        // The set is rebuilt whenever messages change, since messages is an effect key.
        val mentionIds = messages.filter { m -> m.mentions.any { it.userId == myUserId } }.mapTo(mutableSetOf()) { it.id }
        if (mentionIds.isEmpty()) return@LaunchedEffect
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Item keys are message ids because the list uses key = { it.id }, so visible keys can
            // be matched against mentionIds. Only the highest visible mentioned id is reported
            // each time the visible set changes.
            snapshotFlow {
                listState.layoutInfo.visibleItemsInfo.mapNotNull { it.key as? Long }.filter { it in mentionIds }
            }.collect { seen ->
                if (seen.isNotEmpty()) viewModel.markMentionsRead(publicId, seen.max())
            }
        }
    }
    // The latest status, when present, takes precedence over the status stored with the loaded
    // room.
    val roomStatus = timeline.latest?.roomStatus ?: room?.roomStatus
    val closed = roomStatus == ROOM_CLOSED
    if (!closed) {
        // Every dialog callback clears selectedUserId before navigating, so the dialog does not
        // reopen when the user comes back.
        selectedUserId?.let { userId ->
            ActivityChatProfileDialog(
                publicId,
                userId,
                viewModel,
                { selectedUserId = null },
                { selectedUserId = null; onOpenMessage(userId) },
                { selectedUserId = null; onUserClick(userId) },
            )
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ActivityChatTitleContent(activityTitle)() },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = WarmBase, titleContentColor = WarmInk),
            )
        },
        bottomBar = {
            if (!closed) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Card),
                ) {
                    // Emoji codes go through updateDraft, so the text limit and mention shifting
                    // apply to them just as they do to typing.
                    if (stickersOpen) StickerPanel({ code -> updateDraft(draft.insertChatEmoji(code, ACTIVITY_CHAT_TEXT_LIMIT)) })
                    quote?.let { reply -> ActivityChatQuote(reply, onDismiss = { quote = null }) }
                    // Picking a suggestion replaces the typed @ query. The participant search is
                    // delegated to the view model with a keyword and a limit.
                    if (query != null && room != null) {
                        ActivityChatSuggestions(
                            query.query,
                            { insertMention(it, true) },
                            { keyword, limit -> viewModel.participants(publicId, keyword, limit) },
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().safeBottomBar().padding(Spacing.s),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                    ) {
                        IconButton(onClick = { stickersOpen = !stickersOpen }) {
                            Icon(
                                if (stickersOpen) Icons.Outlined.Keyboard else Icons.Outlined.EmojiEmotions,
                                contentDescription = if (stickersOpen) "键盘" else "表情",
                                tint = WarmInk2,
                            )
                        }
                        BasicTextField(
                            value = draft,
                            onValueChange = ::updateDraft,
                            modifier = Modifier.weight(1f).focusRequester(composerFocus)
                                .clip(RoundedCornerShape(10.dp)).background(WarmFill).padding(Spacing.m),
                            textStyle = RennolixType.body,
                            maxLines = 5,
                            decorationBox = { inner ->
                                Box {
                                    if (draft.text.isEmpty()) Text("说点什么…", color = WarmInk2, style = RennolixType.body)
                                    inner()
                                }
                            },
                        )
                        // A draft of only whitespace cannot be sent, and neither can a new one
                        // while a send is still in flight.
                        val sendEnabled = draft.text.isNotBlank() && !sending
                        Button(
                            onClick = {
                                val text = draft.text
                                val sentMentions = mentions
                                val sentQuote = quote
                                viewModel.send(publicId, activityChatPost(text, sentMentions, sentQuote?.messageId)) {
                                    // The text, mentions and quote are captured at tap time. On
                                    // completion each is cleared only if it still equals what was
                                    // sent, so anything typed or quoted during the send is kept.
                                    if (draft.text == text && mentions == sentMentions) { draft = TextFieldValue(); mentions = emptyList() }
                                    if (quote == sentQuote) quote = null
                                }
                                stickersOpen = false
                            },
                            enabled = sendEnabled,
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = WarmAction, contentColor = Card, disabledContainerColor = WarmFill, disabledContentColor = WarmInk2),
                            contentPadding = PaddingValues(horizontal = Spacing.m, vertical = Spacing.s),
                        ) { Text("发送") }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = WarmBase,
    ) { padding ->
        if (closed) {
            // Shown in place of both the list and the composer once the room status is CLOSED.
            Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("群聊已解散", color = Ink, style = RennolixType.pageTitle)
                    Text("活动结束 48 小时后群聊自动解散", Modifier.padding(top = Spacing.s), color = Ink2, style = RennolixType.caption)
                }
            }
        } else if (room != null) {
            Column(Modifier.fillMaxSize().padding(padding)) {
                if (!keyboardVisible) {
                    // A CLOSING room replaces the activity detail link with a warning banner that
                    // shows the dissolve time.
                    val closing = roomStatus == ROOM_CLOSING
                    if (!closing && onOpenActivityDetail != null) ActivityChatContext(onOpenActivityDetail)
                    val banner = if (closing) {
                        // Prefers the latest dissolveAt and falls back to the room's value.
                        // closingBanner handles a value that is null or cannot be parsed.
                        closingBanner(timeline.latest?.dissolveAt ?: room.dissolveAt)
                    } else {
                        "活动结束 48 小时后群聊自动解散"
                    }
                    Text(
                        banner,
                        Modifier.fillMaxWidth().background(if (closing) WarmOrangeSoft else WarmBase)
                            .padding(horizontal = Spacing.l, vertical = Spacing.s),
                        color = if (closing) WarmAction else WarmInk2,
                        textAlign = TextAlign.Center,
                        style = RennolixType.caption,
                    )
                }
                // Shown while a message is focused or a jump has failed. "重新定位" retries the failed
                // target and "回到最新" leaves focus mode.
                if (timeline.focus != null || timeline.failedTarget != null) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        timeline.failedTarget?.let { target ->
                            TextButton(onClick = { viewModel.jumpToMessage(publicId, target) }) { Text("重新定位") }
                        }
                        TextButton(onClick = viewModel::showLatest) { Text("回到最新") }
                    }
                }
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(Spacing.l),
                    verticalArrangement = Arrangement.spacedBy(Spacing.m),
                ) {
                    // Stable id keys keep scroll position across updates, and the mention-read
                    // effect relies on them.
                    items(messages, key = { it.id }) { message ->
                        ChatRow(
                            message = message,
                            myUserId = myUserId,
                            highlighted = timeline.focus?.messageId == message.id,
                            onProfile = { selectedUserId = message.senderUserId },
                            onMention = { insertMention(it, false) },
                            onQuote = {
                                quote = ActivityChatReply(message.id, activityChatSenderName(message), message.content, true)
                                focusComposer()
                            },
                            onJump = { viewModel.jumpToMessage(publicId, it) },
                        )
                    }
                }
            }
        } else {
            // With no room yet, a spinner shows until loadError is set. The retry button then
            // calls load again for this room.
            Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                val loadError = timeline.loadError
                if (loadError == null) {
                    CircularProgressIndicator()
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(loadError, color = Ink2, style = RennolixType.body)
                        TextButton(onClick = { viewModel.load(publicId) }) { Text("重试") }
                    }
                }
            }
        }
    }
}

/**
 * Flattens each mention into three values, userId then start then end, and restore reads them back
 * in groups of three. For example, two mentions save as six values.
 */
private val mentionsSaver: Saver<List<ActivityChatMention>, Any> =
    listSaver(
        save = { list -> list.flatMap { listOf(it.userId, it.start.toLong(), it.end.toLong()) } },
        restore = { values ->
            values.chunked(3).map { block ->
                ActivityChatMention(block[0], block[1].toInt(), block[2].toInt())
            }
        },
    )

/**
 * A null reply saves nothing, so restoring falls back to the null initial value. A null nickname
 * or preview comes back as an empty string, and the last argument is always restored as true.
 */
private val quoteSaver: Saver<ActivityChatReply?, List<Any>> =
    Saver(
        save = { reply -> reply?.let { listOf(it.messageId, it.senderNickname ?: "", it.preview ?: "") } },
        restore = {
            ActivityChatReply(it[0] as Long, it[1] as String, it[2] as String, true)
        },
    )

/**
 * A tappable row, at least 48 dp tall, that opens the activity detail. It is only added while the
 * room is not closing and a callback is supplied.
 */
@Composable
private fun ActivityChatContext(onClick: () -> Unit) = Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.l, vertical = Spacing.xs).clip(RoundedCornerShape(12.dp))
        .background(WarmOrangeSoft).clickable(role = Role.Button, onClick = onClick).heightIn(min = 48.dp)
        .padding(horizontal = Spacing.m),
    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.s),
) { Icon(Icons.Outlined.Schedule, null, Modifier.size(18.dp), tint = WarmAction); Text("活动详情", Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = RennolixType.body); Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, tint = WarmAction) }

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatRow(message: ActivityChatMessageDto, myUserId: Long, highlighted: Boolean, onProfile: () -> Unit, onMention: (ActivityChatParticipant) -> Unit, onQuote: () -> Unit, onJump: (Long) -> Unit) {
    // SYSTEM messages render as a centered caption with no avatar, actions or mention styling.
    if (message.messageType == "SYSTEM") { Text(message.content, Modifier.fillMaxWidth(), color = Ink2, textAlign = TextAlign.Center, style = RennolixType.caption); return }
    // Requiring a positive user id keeps an unknown id of 0 from matching a sender id of 0.
    val fromMe = message.senderUserId == myUserId && myUserId > 0L
    val name = activityChatSenderName(message)
    // The empty onClick is needed because combinedClickable requires one. Taps do nothing, and
    // only a long press quotes the message.
    val quoteModifier = Modifier.combinedClickable(onLongClickLabel = "引用", onLongClick = onQuote, onClick = {})
    val container = if (highlighted) Modifier.background(BrandSoft, RoundedCornerShape(12.dp)).padding(Spacing.xs) else Modifier
    Box(container, contentAlignment = Alignment.TopStart) {
        ChatMessageBubble(
            fromMe,
            name,
            message.senderAvatarUrl,
            {
                // Each avatar has its own menu state, so opening one @ menu does not affect other
                // rows.
                var menuExpanded by remember { mutableStateOf(false) }
                Box {
                    // A tap opens the profile and a long press opens the @ menu. Both are disabled
                    // for non-positive sender ids, and own messages have no long-press action.
                    AccountAvatar(
                        resolveAvatarUrl(message.senderAvatarUrl),
                        name,
                        Modifier.size(36.dp).combinedClickable(
                            enabled = message.senderUserId > 0L,
                            onClickLabel = "查看群成员资料",
                            onLongClickLabel = "@TA",
                            onLongClick = if (fromMe) null else ({ menuExpanded = true }),
                            onClick = onProfile,
                        ),
                        description = "${name}的头像",
                    )
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        DropdownMenuItem(
                            text = { Text("@$name") },
                            onClick = {
                                menuExpanded = false
                                onMention(ActivityChatParticipant(message.senderUserId, name, message.senderAvatarUrl))
                            },
                        )
                    }
                }
            },
        ) {
            // Tapping the quoted preview jumps to the original message by its id.
            message.reply?.let { reply -> ActivityChatQuote(reply, onOpen = { onJump(reply.messageId) }) }
            // Content that Stickers.parse recognizes is drawn as an image capped at 96 dp, with no
            // mention styling. Everything else is drawn as text.
            val sticker = Stickers.parse(message.content)
            if (sticker != null) {
                StickerImage(sticker, Modifier.padding(horizontal = Spacing.xs).widthIn(max = 96.dp).then(quoteModifier))
            } else {
                Text(
                    buildAnnotatedString {
                        append(message.content)
                        // Mentions are styled only when start < end and the span lies within the
                        // content. Any other range is skipped. Mentions of the current user are
                        // also underlined.
                        message.mentions.forEach { m ->
                            if (m.start >= 0 && m.end <= length && m.start < m.end) addStyle(
                                SpanStyle(
                                    color = if (fromMe) WarmAction else Brand,
                                    fontWeight = FontWeight.SemiBold,
                                    textDecoration = if (m.userId == myUserId) TextDecoration.Underline else null,
                                ),
                                m.start, m.end,
                            )
                        }
                    },
                    Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(12.dp))
                        .background(if (fromMe) WarmOrangeSoft else Card).then(quoteModifier).padding(Spacing.m),
                    color = WarmInk,
                    style = RennolixType.body,
                )
            }
        }
    }
}

/**
 * Only spaces are trimmed, not tabs or newlines. A nickname that is null, empty or all spaces
 * falls back to "用户" plus the sender id, for example "用户42".
 */
internal fun activityChatSenderName(message: ActivityChatMessageDto): String {
    val sender = message.senderNickname?.trim(' ')?.takeIf { it.isNotEmpty() }
    return sender ?: "用户${message.senderUserId}"
}

private fun closingBanner(dissolveAt: String?): String {
    // Expects an ISO date-time with an offset. A parse failure counts the same as a missing value
    // and yields the generic 48-hour text.
    val dissolve = dissolveAt?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
    val fmt = DateTimeFormatter.ofPattern("M月d日 H:mm")
    // OffsetDateTime formats in its own parsed offset, not the device time zone. The pattern
    // prints month, day, hour and minute without leading zeros on month, day or hour.
    val time = dissolve?.format(fmt)
    return if (!time.isNullOrBlank()) "活动已结束，本群将于 $time 解散" else "活动已结束，本群将在 48 小时后解散"
}
