/*
 * Draws a full-screen layer for voice and video calls and drives a call engine through its
 * lifecycle. CallOverlay takes an engine that is passed in or builds one from the account. It
 * reads the engine's stage, mute, video, peer and recording-permission flows as Compose state, and
 * the resulting stage picks the status text, video views and button row. Effects start the engine
 * as caller or callee from Idle, accept incoming stages, tick the timers and hang up when the
 * layer leaves. Order calls with a capture adapter also record locally, and CloudRecordingRow
 * toggles cloud recording through toggleCloudRecording.
 */
package com.rennolix.app.feature.chat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.view.WindowCompat
import com.rennolix.app.core.designsystem.RennolixGradient
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.network.ImCallIncoming
import com.rennolix.app.core.network.RequestAccount
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 通话全屏层：呼出 / 来电 / 接通 / 通话中 / 结束。语音与视频同页，由 ImCallStage 驱动。 */
@Composable
fun CallOverlay(
    mode: CallMode,
    peerName: String,
    onHangup: () -> Unit,
    modifier: Modifier = Modifier,
    insets: WindowInsets = WindowInsets.safeDrawing,
    role: CallRole = CallRole.CALLER,
    orderCall: OrderCallContext? = null,
    incoming: ImCallIncoming? = null,
    captureAdapter: OrderCallCapture? = null,
    recordingStore: OrderCallRecordStore? = null,
    recordingSync: OrderCallRecordingSync? = null,
    engine: ImCallEngine? = null,
    stage: ImCallStage? = null,
    requestOrderRecording: () -> Boolean = { true },
    account: RequestAccount? = null,
) {
    // The application context, not the activity, backs the engine, its media, the API lookup and
    // the default recording directory.
    val appContext = LocalContext.current.applicationContext

    // 未传入 engine 时按会话与账号创建；缺少账号或通话服务时为 null。
    val realEngine = engine ?: remember(orderCall?.callSessionId, role, incoming?.callSessionId, account) {
        account?.let {
            // If there is no call API, the whole let yields null and the overlay falls back to a
            // ConfigMissing stage below.
            val api = imCallApiOrNull(appContext) ?: return@let null
            ImCallEngine(api, TrtcCloudMedia(appContext), it)
        }
    }
    // An injected stage overrides the engine's own stage; with neither, the ConfigMissing message
    // is shown.
    val engineStage = stage ?: realEngine?.stage?.collectAsState()?.value
    val resolvedStage = engineStage ?: ImCallStage.ConfigMissing("通话服务未配置（待密钥）")
    // A caller with no order call, no incoming invitation and no injected stage has nothing to
    // dial, so it shows ConfigMissing even when an engine exists; the start effect below does
    // nothing in that case either.
    val displayStage = if (stage == null && role == CallRole.CALLER && orderCall == null && incoming == null) {
        ImCallStage.ConfigMissing("请从有效会话发起通话")
    } else {
        resolvedStage
    }
    // Without an engine these default to unmuted, video on, no peer and no cloud recording entry.
    val muted = realEngine?.muted?.collectAsState()?.value ?: false
    val videoOn = realEngine?.localVideoEnabled?.collectAsState()?.value ?: true
    val peerUserId = realEngine?.peerUserId?.collectAsState()?.value
    val canRecordOrder = realEngine?.canRecordOrder?.collectAsState()?.value ?: false
    val showCloudRecordingEntry = canRecordOrder
    // showVideoPanel controls both the local preview and the 108dp side padding that keeps the
    // centred title clear of the 96dp-wide preview at the top end.
    val showVideoPanel = mode == CallMode.Video && videoOn

    // Keyed on the session id, so a new order call starts with an empty notice.
    var recordingNotice by remember(orderCall?.callSessionId) { mutableStateOf("") }
    // Shadows the parameter with a non-null store; by default recordings go under an
    // order-call-recordings directory in the app's files dir, and remember keeps one instance
    // across recompositions.
    val recordingStore = remember(recordingStore) {
        recordingStore ?: OrderCallRecordStore(File(appContext.filesDir, "order-call-recordings"))
    }
    // Only order calls with an orderId get the consent copy, the cloud recording row and the first
    // condition of the banner.
    val orderCallForCapture = orderCall?.takeIf { it.orderId != null }
    // Hangs up on leaving composition, whatever the callback returns.
    DisposableEffect(realEngine) {
        onDispose {
            realEngine?.hangup()
        }
    }
    // Starting only from Idle keeps a rerun of this effect from restarting a call already under
    // way; a caller needs orderCall, a callee needs incoming, and any other combination does
    // nothing.
    LaunchedEffect(realEngine, role, orderCall, incoming) {
        if (realEngine != null) {
            if (role == CallRole.CALLER && orderCall != null && realEngine.stage.value is ImCallStage.Idle) {
                realEngine.startAsCaller(orderCall)
            } else if (role == CallRole.CALLEE && incoming != null && realEngine.stage.value is ImCallStage.Idle) {
                realEngine.startAsCallee(incoming)
            }
        }
    }
    // Any Incoming stage is accepted at once without a tap, and the effect reruns each time
    // displayStage changes.
    LaunchedEffect(realEngine, displayStage) {
        if (realEngine != null && displayStage is ImCallStage.Incoming) realEngine.acceptIncoming()
    }
    // Local recording runs only with both an order call and a capture adapter; without an injected
    // sync, one remembered for this store is used.
    if (orderCall != null && captureAdapter != null) {
        val recordingSync = recordingSync ?: rememberOrderCallRecordingSync(recordingStore)
        OrderCallRecordingEffect(
            orderCall = orderCall,
            captureAdapter = captureAdapter,
            recordingStore = recordingStore,
            recordingSync = recordingSync,
            onNotice = { recordingNotice = it },
        )
    }
    // Stays in effect for as long as the overlay is composed.
    DarkSystemBars()

    // 已接通计时，从 InCall 起始时刻算起。
    var seconds by remember(displayStage) { mutableIntStateOf(0) }
    // The loop ends only when the effect is cancelled, that is when displayStage changes or the
    // overlay leaves composition.
    LaunchedEffect(displayStage is ImCallStage.InCall, displayStage) {
        if (displayStage is ImCallStage.InCall) {
            val connectedAt = displayStage.startedAtEpochMs
            while (true) {
                // Elapsed time is recomputed from the wall clock on each tick, so a late delay
                // does not drift it. Example: a start 65,400 ms ago gives 65, shown as 01:05, and
                // a start time in the future clamps to 0.
                seconds = ((System.currentTimeMillis() - connectedAt) / 1000).toInt().coerceAtLeast(0)
                delay(1000)
            }
        }
    }

    // Current time for the inviting countdown, refreshed each second while inviting.
    var nowMs by remember(displayStage) { mutableLongStateOf(System.currentTimeMillis()) }
    // Only nowMs changes here; the status text subtracts it from the stage's deadline.
    LaunchedEffect(displayStage) {
        if (displayStage is ImCallStage.Inviting) {
            while (true) {
                nowMs = System.currentTimeMillis()
                delay(1000)
            }
        }
    }

    Box(
        modifier = modifier.fillMaxSize().background(RennolixGradient.call),
        contentAlignment = Alignment.TopStart,
    ) {
        // Remote video fills the background only in video mode, once InCall with an engine.
        // factory binds the peer if it is already known, and update rebinds whenever a collected
        // peer id is present.
        if (mode == CallMode.Video && displayStage is ImCallStage.InCall && realEngine != null) {
            AndroidView(
                factory = { ctx ->
                    FrameLayoutContainer(ctx).also { container ->
                        realEngine.peerUserId.value?.let { realEngine.bindRemoteView(container, it) }
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { container ->
                    if (peerUserId != null) realEngine.bindRemoteView(container, peerUserId)
                },
            )
        }
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(insets).padding(Spacing.l, Spacing.m)) {
            // The second condition matches the one that runs OrderCallRecordingEffect, so the
            // banner shows whenever local recording is active, even for an order call without an
            // orderId.
            if (orderCallForCapture != null || (captureAdapter != null && orderCall != null)) {
                Text(
                    text = OrderCallCopy.notice(mode),
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(com.rennolix.app.core.designsystem.risk).padding(Spacing.m, Spacing.m),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = RennolixType.cardTitle,
                )
                if (recordingNotice.isNotBlank()) {
                    Text(
                        text = recordingNotice,
                        modifier = Modifier.fillMaxWidth().padding(top = Spacing.s),
                        color = Color.White.copy(alpha = 0.9f),
                        textAlign = TextAlign.Center,
                        style = RennolixType.caption,
                    )
                }
            }
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Column(modifier = Modifier.align(Alignment.TopCenter).padding(horizontal = if (showVideoPanel) 108.dp else 0.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(peerName, color = Color.White, textAlign = TextAlign.Center, style = RennolixType.pageTitle)
                    Text(
                        text = when (displayStage) {
                            is ImCallStage.Preparing -> displayStage.message
                            is ImCallStage.Inviting -> "正在呼叫 · ${((displayStage.deadlineEpochMs - nowMs) / 1000).coerceAtLeast(0)}s"
                            is ImCallStage.Incoming -> if (orderCallForCapture != null) ImCallRules.calleeConsentCopy(mode) else "对方来电"
                            is ImCallStage.Joining -> "正在接通…"
                            is ImCallStage.InCall -> "%02d:%02d".format(seconds / 60, seconds % 60)
                            is ImCallStage.Ended -> displayStage.message
                            is ImCallStage.ConfigMissing -> displayStage.message
                            ImCallStage.Idle -> "正在建立通话…"
                        },
                        color = Color.White.copy(alpha = 0.8f),
                        textAlign = TextAlign.Center,
                        style = RennolixType.body,
                    )
                    if (muted) Text("已静音", color = Color.White, style = RennolixType.caption)
                }
                // The preview appears only during Joining and InCall with video on. Turning video
                // off removes the view, and turning it back on runs factory again; without an
                // engine an empty container is shown.
                if (showVideoPanel && (displayStage is ImCallStage.Joining || displayStage is ImCallStage.InCall)) {
                    AndroidView(
                        factory = { ctx -> realEngine?.createLocalPreviewView(ctx) ?: FrameLayoutContainer(ctx) },
                        modifier = Modifier.align(Alignment.TopEnd).padding(top = Spacing.s).size(96.dp, 128.dp)
                            .clip(RoundedCornerShape(12.dp)).zIndex(1f)
                            .semantics { contentDescription = "本地画面" },
                    )
                }
            }
            // The empty weighted box takes the leftover height and pushes the recording row and
            // buttons to the bottom.
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {}
            // Cloud recording is offered only while InCall, for an order call with an orderId,
            // when the engine reports that the order may be recorded.
            if (orderCallForCapture != null && displayStage is ImCallStage.InCall && showCloudRecordingEntry) {
                CloudRecordingRow(orderCallForCapture.callSessionId, account)
            }
            // 底部按钮行：随 stage 切换（准备/呼叫/接通中=取消或挂断；通话中=静音+挂断+视频开关；其余=关闭）。
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.s), verticalAlignment = Alignment.Top) {
                when {
                    // Inviting shows 取消 and Preparing or Joining show 挂断. Each goes through the
                    // engine's hangup when there is one and calls onHangup directly only when
                    // there is none.
                    displayStage is ImCallStage.Preparing || displayStage is ImCallStage.Inviting || displayStage is ImCallStage.Joining -> {
                        CallButton(if (displayStage is ImCallStage.Inviting) "取消" else "挂断", ink2, Modifier.weight(1f)) {
                            if (realEngine != null) realEngine.hangup() else onHangup()
                        }
                    }
                    displayStage is ImCallStage.InCall -> {
                        // The label and the toggle both come from the collected muted value, so a
                        // tap always asks for the opposite of what is shown.
                        CallButton(if (muted) "取消静音" else "静音", ink2, Modifier.weight(1f)) {
                            realEngine?.setMuted(!muted)
                        }
                        CallButton("挂断", com.rennolix.app.core.designsystem.risk, Modifier.weight(1f)) {
                            realEngine?.hangup()
                        }
                        if (mode == CallMode.Video) {
                            CallButton(if (videoOn) "关视频" else "开视频", com.rennolix.app.core.designsystem.brand, Modifier.weight(1f)) {
                                realEngine?.setLocalVideoEnabled(!videoOn)
                            }
                        }
                    }
                    else -> CallButton("关闭", ink2, Modifier.weight(1f)) { onHangup() }
                }
            }
        }
    }
}

@Composable
private fun CloudRecordingRow(sessionId: String, account: RequestAccount?) {
    val appContext = LocalContext.current.applicationContext
    // With no key, the API lookup runs once for as long as this row stays composed.
    val api = remember { imCallApiOrNull(appContext) }
    val scope = rememberCoroutineScope()
    // Only status is keyed on the session id; busy and message carry over if the session id
    // changes.
    val statusState = remember(sessionId) { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    val messageState = remember { mutableStateOf("") }
    val status by statusState
    var busy by busyState
    val message by messageState
    // Every remember call comes before this return, so they run on every composition whether or
    // not the API or the account exists.
    if (api == null || account == null) return

    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.s), verticalAlignment = Alignment.CenterVertically) {
        // The label comes from ImCallRules.cloudRecordingLabel, and the button turns the risk
        // colour while status equals RECORDING.
        CallButton(ImCallRules.cloudRecordingLabel(status), if (status == "RECORDING") com.rennolix.app.core.designsystem.risk else ink2, Modifier.weight(1f)) {
            // busy is set before launching to drop repeated taps. Here it is reset only through
            // the state passed to toggleCloudRecording.
            if (busy) return@CallButton
            busy = true
            // The coroutine belongs to this row's composition scope and is cancelled if the row
            // leaves, for example when the stage moves out of InCall.
            scope.launch {
                toggleCloudRecording(api, sessionId, account, statusState, messageState, busyState)
            }
        }
    }
    if (message.isNotBlank()) {
        Text(
            text = message,
            modifier = Modifier.fillMaxWidth().padding(top = Spacing.xs),
            color = Color.White.copy(alpha = 0.9f),
            textAlign = TextAlign.Center,
            style = RennolixType.caption,
        )
    }
}

@Composable
private fun CallButton(text: String, bg: Color, modifier: Modifier, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = modifier.clip(CircleShape).background(bg).clickable(onClick = onClick).padding(Spacing.s, Spacing.m),
        color = Color.White,
        style = RennolixType.caption,
        overflow = TextOverflow.Ellipsis,
        textAlign = TextAlign.Center,
        maxLines = 1,
    )
}

@Composable
private fun DarkSystemBars() {
    val view = LocalView.current
    if (view.isInEditMode) return
    DisposableEffect(view) {
        // Without an Activity there is no window to change, so an empty disposer is returned.
        val activity = view.context.findActivity() ?: return@DisposableEffect onDispose {}
        val controller = WindowCompat.getInsetsController(activity.window, view)
        // The previous flags are captured before they are overwritten, so dispose restores
        // whatever the screen had rather than a fixed default.
        val wasLightStatus = controller.isAppearanceLightStatusBars
        val wasLightNavigation = controller.isAppearanceLightNavigationBars
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
        onDispose {
            controller.isAppearanceLightStatusBars = wasLightStatus
            controller.isAppearanceLightNavigationBars = wasLightNavigation
        }
    }
}

/**
 * Walks the ContextWrapper chain through baseContext until an Activity turns up, and returns null
 * once it reaches a context that is not a wrapper.
 */
private fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

@Composable
private fun OrderCallRecordingEffect(
    orderCall: OrderCallContext,
    captureAdapter: OrderCallCapture,
    recordingStore: OrderCallRecordStore,
    recordingSync: OrderCallRecordingSync,
    onNotice: (String) -> Unit,
) {
    val appContext = LocalContext.current.applicationContext
    // Keyed only on the session id, so a new session allocates a new file, while other changes to
    // orderCall keep the running capture.
    DisposableEffect(orderCall.callSessionId) {
        val file = recordingStore.allocate(orderCall)
        // startedAt is taken before capture begins and goes to the disposal together with the
        // allocated file.
        val startedAt = System.currentTimeMillis()
        // The preparing notice shows first; a Started event replaces it with the recording copy
        // for the mode, and Failed shows the event's own message.
        onNotice(OrderCallCopy.preparing(orderCall.mode))
        val capture = captureAdapter.start(appContext, orderCall.mode, file) { event ->
            onNotice(
                when (event) {
                    OrderCallCaptureEvent.Started -> OrderCallCopy.recording(orderCall.mode)
                    is OrderCallCaptureEvent.Failed -> event.message
                },
            )
        }
        // Capture stops before the file is stored and queued, so the store and sync get a finished
        // recording.
        OrderCallRecordingDisposal(capture, recordingStore, orderCall, startedAt, recordingSync, file)
    }
}
