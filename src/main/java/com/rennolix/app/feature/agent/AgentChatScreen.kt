/*
 * Renders one agent chat conversation in Compose, with all state read from AgentChatViewModel
 * flows and every user action sent back to that view model. Effects open the conversation whenever
 * the seed, thread or draft arguments change, refresh results on each resume, show view-model
 * notices in a snackbar, and scroll to the end when the list grows. The list shows a spinner or a
 * retry card until the thread is Ready. After that it can show a welcome bubble, dated message
 * bubbles, an analyzing hint and a failure banner. The bottom bar stacks upload status, attachment
 * chips and the composer, which is gated by thread readiness, queued text and upload state.
 */
package com.rennolix.app.feature.agent

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.Brand
import com.rennolix.app.core.designsystem.Card
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Risk
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.WarmBase
import com.rennolix.app.core.designsystem.safeBottomBar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.time.LocalDate

@Composable
fun AgentChatScreen(
    seed: String,
    onBack: () -> Unit,
    onOpenListing: (Long) -> Unit,
    onOpenPublish: () -> Unit,
    onOpenRealname: () -> Unit = {},
    onOpenPersonalSpace: () -> Unit,
    onNewChat: () -> Unit,
    initialThreadId: String? = null,
    startNew: Boolean = false,
    assistantName: String = DEFAULT_ASSISTANT_NAME,
    initialDraft: String = "",
    viewModel: AgentChatViewModel = hiltViewModel(),
) {
    val messages by viewModel.messages.collectAsStateWithLifecycle()
    val input by viewModel.input.collectAsStateWithLifecycle()
    val attachments by viewModel.attachments.collectAsStateWithLifecycle()
    val uploadingAttachment by viewModel.uploadingAttachment.collectAsStateWithLifecycle()
    // A non-null queuedText means a send is waiting on uploads; while it is set, chips cannot be
    // removed and the composer counts as blocked.
    val queuedText by viewModel.queuedText.collectAsStateWithLifecycle()
    // 有排队待发文本：附件上传完成后自动发送
    val sendQueued = queuedText != null
    val context = LocalContext.current
    // OpenMultipleDocuments hands back a list of URIs, which is empty when the picker is
    // cancelled, and that list goes straight to addAttachments along with the content resolver.
    val pickAttachments = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris -> viewModel.addAttachments(context.contentResolver, uris) }
    val failure by viewModel.failure.collectAsStateWithLifecycle()
    val analyzing by viewModel.analyzing.collectAsStateWithLifecycle()
    val rejection by viewModel.rejection.collectAsStateWithLifecycle()
    val manualReviewBusy by viewModel.manualReviewBusy.collectAsStateWithLifecycle()
    val commitmentText by viewModel.commitmentText.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // The IME bottom inset is in pixels, and any value above zero means the keyboard is showing;
    // this flag chooses imePadding or safeBottomBar for the composer.
    val keyboardUp = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    val configuration = LocalConfiguration.current
    val snackbarHost = remember { SnackbarHostState() }
    val snackbarScope = rememberCoroutineScope()
    val inputFocusRequester = remember { FocusRequester() }
    val threadState by viewModel.selectedThreadState.collectAsStateWithLifecycle()
    val threadReady = threadState == SelectedThreadState.Ready
    // 每天首条消息的 id → 当天日期，用于在该条上方显示日期分隔
    val dayLabels = remember(messages) {
        buildMap {
            var lastDay: LocalDate? = null
            for (message in messages) {
                val day = message.day
                if (day != null && day != lastDay) {
                    put(message.id, day)
                    lastDay = day
                }
            }
        }
    }
    // Any change to these keys reruns openConversation, and the Failed retry card below calls it
    // again with the same four arguments.
    LaunchedEffect(viewModel, seed, initialThreadId, startNew, initialDraft) {
        viewModel.openConversation(seed, initialThreadId, startNew, initialDraft)
    }
    // Runs on every resume, including the first one, so results are refreshed after returning from
    // other screens; the pause callback is required by the API and does nothing here.
    LifecycleResumeEffect(Unit) {
        viewModel.refreshResults()
        onPauseOrDispose {}
    }
    // collectLatest cancels the snackbar still on screen when a newer notice arrives, so only the
    // latest notice stays visible.
    LaunchedEffect(Unit) { viewModel.notices.collectLatest { snackbarHost.showSnackbar(it) } }
    // 消息数、分析状态或失败变化时滚到最后一项
    LaunchedEffect(messages.size, analyzing, failure) {
        val lastIndex = listState.layoutInfo.totalItemsCount - 1
        if (lastIndex >= 0) {
            listState.animateScrollToItem(lastIndex)
        }
    }
    Scaffold(
        topBar = {
            AgentChatTopBar(
                assistantName = assistantName,
                onBack = onBack,
                onOpenPublish = onOpenPublish,
                onOpenPersonalSpace = onOpenPersonalSpace,
                onNewChat = onNewChat,
            )
        },
        bottomBar = {
            Column {
                if (uploadingAttachment) {
                    Text(
                        text = if (sendQueued) "附件上传完成后自动发送" else "正在上传附件…",
                        modifier = Modifier.padding(horizontal = Spacing.m),
                        color = Ink2,
                        style = RennolixType.caption,
                    )
                }
                // Each chip shows a paperclip, the file name and a ×, and tapping it removes that
                // attachment by id; tapping is disabled while a send is queued.
                attachments.forEach { chip ->
                    Text(
                        text = "\uD83D\uDCCE ${chip.displayName}  \u00D7",
                        color = Brand,
                        modifier = Modifier
                            .padding(horizontal = Spacing.m)
                            .clickable(enabled = !sendQueued) { viewModel.removeAttachment(chip.id) },
                    )
                }
                // An upload in progress counts as content. If the thread is ready and nothing is
                // queued, blank input with no finished attachments still enables send while
                // uploadingAttachment is true.
                val canSend = threadReady && !sendQueued &&
                    (input.isNotBlank() || attachments.isNotEmpty() || uploadingAttachment)
                // The list is blocked while text is queued or the thread is not Ready, and this
                // flag is passed to the composer through its isListening parameter.
                val sendBlocked = sendQueued || !threadReady
                AgentChatComposer(
                    assistantName = assistantName,
                    input = input,
                    onValueChange = viewModel::onInputChange,
                    onSend = viewModel::send,
                    canSend = canSend,
                    isListening = sendBlocked,
                    onPickAttachments = {
                        pickAttachments.launch(
                            arrayOf("image/jpeg", "image/png", "image/webp", "application/pdf"),
                        )
                    },
                    canAttach = !uploadingAttachment,
                    focusRequester = inputFocusRequester,
                    maxLines = agentInputMaxLines(configuration.screenHeightDp),
                    onVoiceMessage = { message ->
                        snackbarScope.launch { snackbarHost.showSnackbar(message) }
                    },
                    modifier = if (keyboardUp) Modifier.imePadding() else Modifier.safeBottomBar(),
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
        containerColor = WarmBase,
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            state = listState,
            contentPadding = PaddingValues(Spacing.l),
            verticalArrangement = Arrangement.spacedBy(Spacing.m),
        ) {
            // 线程未就绪：加载中占位、拉取失败可重试。就绪分支不渲染。
            when (val state = threadState) {
                // The spinner is the only list row while the thread loads, and the welcome bubble
                // stays hidden because threadReady is false.
                SelectedThreadState.Loading -> item {
                    CircularProgressIndicator(color = Brand)
                }
                is SelectedThreadState.Failed -> item {
                    // The card shows the failure message from the state and retries by reopening
                    // the conversation with the screen's original arguments.
                    RiskActionCard(
                        message = state.message,
                        actionLabel = AgentChatCopy.RETRY_CONVERSATION,
                        onAction = {
                            viewModel.openConversation(seed, initialThreadId, startNew, initialDraft)
                        },
                    )
                }
                SelectedThreadState.Ready -> Unit
            }
            // 就绪、无种子问题的空会话且无处理中/失败时才渲染欢迎气泡
            if (threadReady && seed.isBlank() && messages.isEmpty() && !analyzing && failure == null) {
                item(key = "assistant-welcome") {
                    AssistantWelcome(
                        assistantName = assistantName,
                        onSuggestion = { text ->
                            viewModel.onInputChange(text)
                            inputFocusRequester.requestFocus()
                        },
                    )
                }
            }
            val messageList = messages
            // Stable id keys keep item identity across updates and match the keys of dayLabels.
            items(
                items = messageList,
                key = { it.id },
            ) { message ->
                val dayHeader = dayLabels[message.id]
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.m)) {
                    if (dayHeader != null) {
                        DayDivider(day = dayHeader)
                    }
                    // One bubble draws both sides: user text with its thinking steps, or the
                    // assistant's reply with its cards.
                    val actions = publishActions(messages, message.id)
                    AgentBubble(
                        message = message,
                        model = viewModel,
                        rejection = rejection,
                        onOpenListing = onOpenListing,
                        manualReviewBusy = manualReviewBusy,
                        onOpenRealname = onOpenRealname,
                        commitmentText = commitmentText,
                        submitting = actions.submitting,
                        confirmLocked = actions.confirmLocked,
                    )
                }
            }
            // The hint check looks at the most recent user message and whether it already has
            // thinking steps to show.
            val lastUser = messageList.lastOrNull { it.fromUser }
            if (showAnalyzingHint(analyzing, lastUser?.thinking?.steps?.isNotEmpty() == true)) {
                item(key = "agent-analyzing") {
                    Text(
                        text = AgentChatCopy.ANALYZING,
                        color = Ink2,
                        style = RennolixType.caption,
                    )
                }
            }
            // The failure banner is the last row and offers retry through the view model or a jump
            // to publishing.
            failure?.let { failed ->
                item(key = "agent-failure") {
                    AgentFailureBanner(
                        failure = failed,
                        onOpenPublish = onOpenPublish,
                        onRetry = viewModel::retry,
                    )
                }
            }
        }
    }
}

/**
 * This name is used when the caller does not pass assistantName, both in the top bar and in the
 * composer.
 */
private const val DEFAULT_ASSISTANT_NAME = "有伴助手"

/** 风险提示卡：一段失败说明加一个动作（如选中的聊天读取失败后重试）。 */
@Composable
private fun RiskActionCard(message: String, actionLabel: String, onAction: () -> Unit) {
    // Clip, background and border share one shape so the border follows the rounded corners
    // exactly.
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Card)
            .border(1.dp, Risk.copy(alpha = 0.3f), shape)
            .padding(Spacing.m),
    ) {
        Text(text = message, color = Risk, style = RennolixType.body)
        TextButton(onClick = onAction) { Text(actionLabel) }
    }
}

/** 当天首条消息上方的日期分隔：今天显示「今天」，其他日子显示 yyyy-MM-dd。 */
@Composable
private fun DayDivider(day: LocalDate) {
    // The date is compared with LocalDate.now() at composition time, so a divider labelled 今天
    // keeps that label across midnight until it recomposes. LocalDate.toString() gives the ISO
    // yyyy-MM-dd form.
    Text(
        text = if (day == LocalDate.now()) "今天" else day.toString(),
        modifier = Modifier.fillMaxWidth(),
        color = Ink2,
        textAlign = TextAlign.Center,
        style = RennolixType.micro,
    )
}
