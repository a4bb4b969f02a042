/*
 * Renders a one-to-one chat for a ChatSession. Messages, pending sends and paging state come from
 * ChatViewModel, and the list is polled while the screen is resumed. The composer switches between
 * a text field with a sticker panel and a press-and-hold voice recorder, and it can also pick a
 * photo. A voice press starts DmVoiceCapture and a recognizer, keeps both in DmHoldRef, and ends
 * in endHold, which sends or discards the clip. Two effects keyed on dmVoiceHeld cap a clip at 60
 * seconds and sample levels for the overlay. A call goes through a confirm dialog, then a
 * permission request, then the stored action in DialHolder.
 */
package com.rennolix.app.feature.chat

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StickerPanel
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.insertChatEmoji
import com.rennolix.app.core.designsystem.safeBottomBar
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.WarmCard
import com.rennolix.app.core.designsystem.warmFill
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.feature.agent.PlatformVoiceRecognizer
import com.rennolix.app.feature.agent.VoiceListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.rennolix.app.core.designsystem.CardBrandMark
import com.rennolix.app.core.designsystem.CardKeyValueRow
import com.rennolix.app.core.designsystem.CardLightButton
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink3
import com.rennolix.app.core.designsystem.line
import com.rennolix.app.core.designsystem.rennolixCard
import com.rennolix.app.core.designsystem.warmOrangeSoft
import kotlin.ranges.coerceIn

/**
 * Maximum draft length in characters. The same value caps sticker insertion and rejects typed or
 * pasted edits in the text field.
 */
private const val DM_TEXT_LIMIT = 2000

/**
 * Shared by the text field, the voice hold area, the send button and the subject banner, so they
 * keep the same outline.
 */
private val DmComposerShape = RoundedCornerShape(12.dp)

/**
 * Sharpens the top corner on the sender's side. For my message topEnd is 4dp and topStart is 12dp.
 * For the other party the two values swap. Both bottom corners stay 12dp.
 */
internal fun dmBubbleShape(fromMe: Boolean): RoundedCornerShape = RoundedCornerShape(
    topStart = if (fromMe) 12.dp else 4.dp,
    topEnd = if (fromMe) 4.dp else 12.dp,
    bottomEnd = 12.dp,
    bottomStart = 12.dp,
)

/**
 * The caller supplies navigation and call actions. The view model defaults to
 * rememberChatViewModel(), so tests or previews can pass their own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DmChatScreen(
    session: ChatSession,
    onBack: () -> Unit,
    onVoiceCall: () -> Unit,
    onVideoCall: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onOpenOrderList: () -> Unit = {},
    model: ChatViewModel = rememberChatViewModel(),
) {
    // The thread object is also a key of the polling effect, so getting a different thread
    // instance restarts polling.
    val thread = model.thread(session.id)
    val messages = thread.messages
    val listState = rememberLazyListState()
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Collection runs only while the lifecycle is at least STARTED, so profile and account changes
    // seen in the background arrive on return.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Despite its name, this holds the whole profile, which may be null. It feeds the display-name
    // fallback and is passed to every list item.
    val myUserId = uiState.myProfile
    // Blank values count as missing: nickname, then rennolixId, then "我".
    val mineName = myUserId?.nickname?.takeIf { it.isNotBlank() }
        ?: myUserId?.rennolixId?.takeIf { it.isNotBlank() }
        ?: "我"
    // Keyed on both the session id and the account session. Switching conversation or account
    // starts an empty draft, and TextFieldValue.Saver keeps text and selection across recreation.
    var text by rememberSaveable(session.id, uiState.accountSession, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(""))
    }
    // Runs on first composition and again each time the account session changes, so the name
    // fallback follows the current account.
    LaunchedEffect(uiState.accountSession) { model.loadMyProfile() }
    // Plain remember, so the sticker panel closes again after a configuration change.
    var panelOpen by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The picker reports a null uri when the user backs out, and that case sends nothing.
    val photoPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri != null) {
                // Uses the composition scope, so an unfinished photo send is cancelled if the
                // screen leaves composition.
                scope.launch {
                    // sendDmPhoto copies the picked image and shows a message itself when it
                    // cannot be read.
                    sendDmPhoto(model, session, snackbar, context, uri)
                }
            }
        }
    // 通话：先确认意愿，再按需申请权限，授权后执行挂起的拨号动作
    var dialMode by remember { mutableStateOf<CallMode?>(null) }
    // When non-null, shows the "cannot call" dialog for that mode. It is set only from the
    // permission result.
    var callNotice by remember { mutableStateOf<CallMode?>(null) }
    // Keeps the chosen mode and dial action outside Compose state. Writing them from the top-bar
    // buttons does not recompose, and they are still readable when the permission result arrives.
    val pendingDial = remember { DialHolder() }
    // Reads the stored action and mode, then clears the action so a result can run it at most
    // once. If every permission was granted, the action runs. If none is stored, the notice is
    // shown. If any permission was denied, the notice is shown instead.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        val then = pendingDial.action
        val mode = pendingDial.mode
        pendingDial.action = null
        // The isNotEmpty check matters because all{} on an empty map is true. An empty result, as
        // when the request is interrupted, would otherwise count as granted.
        if (results.isNotEmpty() && results.values.all { it }) {
            if (then != null) then() else callNotice = mode
        } else {
            callNotice = mode
        }
    }
    // repeatOnLifecycle starts the polling block each time the screen reaches RESUMED and cancels
    // it when the screen drops below. The effect restarts if the session, the lifecycle or the
    // thread object changes.
    LaunchedEffect(session.id, lifecycle, thread) {
        // 页面处于前台期间持续同步本会话
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            startChatPolling(model, session, listState)
        }
    }

    // ── 按住说话 ────────────────────────────────────
    val voiceCapture = remember { DmVoiceCapture(File(context.filesDir, "dm-voice")) }
    val voicePlayer = remember { DmVoicePlayer() }
    // Recreated only if the context instance changes.
    val voiceRecognizer = remember(context) { PlatformVoiceRecognizer(context) }

    // dmVoiceMode chooses the composer. dmVoiceHeld is true from a successful recording start
    // until endHold, and it drives both hold effects, the overlay and the live transcript line.
    var dmVoiceMode by remember { mutableStateOf(false) }
    var dmVoiceHeld by remember { mutableStateOf(false) }
    var dmHoldZone by remember { mutableStateOf<HoldZone?>(null) }
    // Whole seconds since the hold began, recomputed by the sampling loop. It is reset to 0 on
    // each press.
    var dmElapsed by remember { mutableStateOf(0) }
    // At most the 22 latest amplitude samples, the same as the bar count in VoiceWaveform.
    var dmLevels by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Latest non-blank recognized text. Blank partials leave the previous value in place.
    var dmLastSequence by remember { mutableStateOf("") }
    // Ids of voice messages whose transcript is expanded. Held in one state object so MessageItem
    // can read and update it.
    val transcriptShown = remember { mutableStateOf(setOf<Long>()) }
    // Holds the current recording and recognizer session. Gesture and effect code reach them
    // through this one shared object instead of Compose state.
    val holdRef = remember { DmHoldRef() }

    // Runs once, when the screen leaves composition, and hands the player to holdRef.release.
    DisposableEffect(Unit) {
        onDispose { holdRef.release(voicePlayer) }
    }

    // Shows the snackbar without waiting. Callers inside gesture or result callbacks can call it
    // without suspending.
    fun showNotice(message: String) {
        scope.launch { snackbar.showSnackbar(message) }
    }

    // 结束按住：cancel 为 true 时丢弃录音，否则发送
    fun endHold(cancel: Boolean, quiet: Boolean = false) {
        dmVoiceHeld = false
        val recording = holdRef.recording ?: return
        holdRef.recording = null
        val spoken = dmLastSequence
        val seconds = dmElapsed
        holdRef.session?.cancel()
        holdRef.session = null
        // finish() suspends off the gesture. A cancelled clip is deleted. A finished clip is sent
        // with its length and transcript. A null clip shows the failure snackbar unless quiet is
        // true.
        scope.launch {
            val clip = recording.finish()
            when {
                cancel -> clip?.delete()
                clip != null -> model.sendVoice(session.id, seconds, clip.path, spoken)
                !quiet -> snackbar.showSnackbar("录音失败，请重试")
            }
        }
    }

    // A grant only shows a hint. Recording does not start until the user presses again.
    val micPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        showNotice(
            if (granted) {
                "已允许麦克风，请再按住说话"
            } else {
                "需要麦克风权限才能使用语音。若已拒绝，请到系统设置中允许。"
            },
        )
    }

    // 单条语音最长 60 秒，到时自动发送
    LaunchedEffect(dmVoiceHeld) {
        if (!dmVoiceHeld) return@LaunchedEffect
        delay(60_000L)
        endHold(cancel = false)
    }

    // 按住期间采样音量并计时
    LaunchedEffect(dmVoiceHeld) {
        if (!dmVoiceHeld) return@LaunchedEffect
        val startedAt = System.currentTimeMillis()
        while (dmVoiceHeld) {
            delay(80L)
            // Records 0 when no recording is present, so the waveform still advances.
            dmLevels = (dmLevels + (holdRef.recording?.amplitude() ?: 0)).takeLast(22)
            dmElapsed = ((System.currentTimeMillis() - startedAt) / 1000L).toInt()
        }
    }

    // The outer Box lets the hold overlay draw above the Scaffold, including both bars.
    Box(modifier = Modifier.fillMaxSize()) {
        // The top-bar call buttons first store the mode and the matching callback in pendingDial,
        // then set dialMode. The confirm dialog below reads that stored action.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(session.name) },
                    navigationIcon = {
                        IconButton(onClick = onBack) { Text("←") }
                    },
                    actions = {
                        IconButton(onClick = {
                            pendingDial.mode = CallMode.Audio
                            pendingDial.action = onVoiceCall
                            dialMode = CallMode.Audio
                        }) { Text("✆") }
                        IconButton(onClick = {
                            pendingDial.mode = CallMode.Video
                            pendingDial.action = onVideoCall
                            dialMode = CallMode.Video
                        }) { Text("▶") }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = warmBase,
                        titleContentColor = warmInk,
                    ),
                )
            },
            bottomBar = {
                Column(modifier = Modifier.fillMaxWidth().background(WarmCard)) {
                    HorizontalDivider(color = warmLine)
                    // Shown only while toggled open and text is allowed. A picked sticker code is
                    // inserted at the cursor with DM_TEXT_LIMIT as the cap.
                    if (panelOpen && session.textEnabled) {
                        StickerPanel(
                            onPick = { code -> text = text.insertChatEmoji(code, DM_TEXT_LIMIT) },
                        )
                    }
                    // safeBottomBar comes before padding, so the inset is applied outside the
                    // inner spacing.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .safeBottomBar()
                            .padding(Spacing.S),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // If a hold is in progress, it is discarded before switching modes, so a
                        // recording never continues after the voice area disappears.
                        IconButton(onClick = {
                            if (dmVoiceHeld) {
                                endHold(cancel = true)
                            }
                            dmVoiceMode = !dmVoiceMode
                        }) { Text("语音") }
                        // Restricts the system picker to images. The result arrives in the
                        // photoPicker callback above.
                        IconButton(onClick = {
                            photoPicker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                            )
                        }) { Text("图") }
                        // Disabled when the session forbids text. If panelOpen is already true,
                        // the panel still stays hidden because the condition above also checks
                        // textEnabled.
                        IconButton(
                            onClick = { panelOpen = !panelOpen },
                            enabled = session.textEnabled,
                        ) { Text("表") }
                        // Voice mode replaces both the text field and the send button with a
                        // single hold area.
                        if (dmVoiceMode) {
                            Box(modifier = Modifier.weight(1f)) {
                                // pointerInput is keyed on the session id, so the gesture handler
                                // restarts for a new conversation.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(DmComposerShape)
                                        .background(warmFill)
                                        .border(1.dp, warmLine, DmComposerShape)
                                        .pointerInput(session.id) {
                                            // onPress checks the mic permission, resets the hold
                                            // state, starts the capture and recognizer, then
                                            // suspends until the finger lifts. tryAwaitRelease
                                            // returns false when the gesture is cancelled instead
                                            // of released, and that discards the clip.
                                            detectTapGestures(
                                                onPress = {
                                                    if (ContextCompat.checkSelfPermission(
                                                            context,
                                                            Manifest.permission.RECORD_AUDIO,
                                                        ) != PackageManager.PERMISSION_GRANTED
                                                    ) {
                                                        // Returns without recording. After a grant the user
                                                        // must press again.
                                                        micPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
                                                        return@detectTapGestures
                                                    }
                                                    dmElapsed = 0
                                                    dmLevels = emptyList()
                                                    dmLastSequence = ""
                                                    dmHoldZone = HoldZone.Record
                                                    val recording = voiceCapture.start(context, voiceCapture.allocate(session.id))
                                                    if (recording == null) {
                                                        // A null recording means the capture could not
                                                        // start. dmVoiceHeld stays false, so no effect or
                                                        // overlay starts.
                                                        showNotice("无法开始录音，请稍后重试")
                                                        return@detectTapGestures
                                                    }
                                                    holdRef.recording = recording
                                                    dmVoiceHeld = true
                                                    // An unavailable recognizer reports an error and the clip is sent
                                                    // without text.
                                                    holdRef.session = voiceRecognizer.listen(object : VoiceListener {
                                                        // Partial and final results both overwrite the live
                                                        // text, but only when they are non-blank.
                                                        override fun onPartial(text: String) {
                                                            if (text.isNotBlank()) dmLastSequence = text
                                                        }
                                                        override fun onFinal(text: String) {
                                                            if (text.isNotBlank()) dmLastSequence = text
                                                        }
                                                        // Recognizer errors are ignored. The clip is still
                                                        // sent, and its transcript is whatever text arrived,
                                                        // possibly empty.
                                                        override fun onError(message: String) = Unit
                                                    })
                                                    val released = tryAwaitRelease()
                                                    endHold(cancel = !released)
                                                },
                                            )
                                        }
                                        .padding(vertical = Spacing.M),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The label and colour switch while a hold is active, so
                                    // release-to-send is visible.
                                    Text(
                                        text = if (dmVoiceHeld) "松开 发送" else "按住 说话",
                                        color = if (dmVoiceHeld) warmAction else warmInk2,
                                        style = RennolixType.body,
                                    )
                                }
                            }
                        } else {
                            // onValueChange rejects any edit longer than DM_TEXT_LIMIT whose text
                            // differs from the current one, and it drops the edit instead of
                            // truncating it. At 1 990 characters, pasting 20 more gives 2 010, so
                            // the field keeps the old value. Selection-only changes pass because
                            // their text is unchanged.
                            BasicTextField(
                                value = text,
                                onValueChange = {
                                    if (it.text.length > DM_TEXT_LIMIT && it.text != text.text) return@BasicTextField
                                    text = it
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(DmComposerShape)
                                    .background(warmFill)
                                    .border(1.dp, warmLine, DmComposerShape)
                                    .padding(Spacing.M),
                                enabled = session.textEnabled,
                                textStyle = RennolixType.body.copy(color = warmInk),
                                maxLines = 4,
                                cursorBrush = SolidColor(warmAction),
                                decorationBox = { innerTextField ->
                                    Box {
                                        // The placeholder shows only while the draft is empty. Its
                                        // wording depends on whether text is allowed.
                                        if (text.text.isEmpty()) {
                                            Text(
                                                if (session.textEnabled) "发消息…" else "暂不可发送文字",
                                                color = warmInk2,
                                                style = RennolixType.body,
                                            )
                                        }
                                        // innerTextField must be called for the editable text and
                                        // cursor to render.
                                        innerTextField()
                                    }
                                },
                            )
                            // Whitespace-only drafts are not sendable. This flag drives both the
                            // send button's colour and its click enablement.
                            val canSend = session.textEnabled && text.text.isNotBlank()
                            Box(
                                modifier = Modifier
                                    .padding(start = Spacing.S)
                                    .size(44.dp)
                                    .clip(DmComposerShape)
                                    .background(
                                        if (canSend) warmAction else warmFill,
                                    )
                                    .clickable(
                                        enabled = canSend,
                                        role = Role.Button,
                                    ) {
                                        // Sends the draft as typed, without trimming. It then
                                        // clears the draft and closes the sticker panel.
                                        model.send(session.id, text.text)
                                        text = TextFieldValue("")
                                        panelOpen = false
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "发送",
                                    color = if (canSend) Color.White else warmInk2,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    style = RennolixType.caption,
                                )
                            }
                        }
                    }
                }
            },
            snackbarHost = { SnackbarHost(snackbar) },
            containerColor = warmBase,
        ) { inner ->
            dialMode?.let { mode ->
                val isVideo = mode == CallMode.Video
                // Confirming closes the dialog and checks the mode's permissions. If all are held,
                // the stored action is cleared and then run. Otherwise the request goes to
                // permLauncher, whose callback finishes the dial or shows the notice.
                AlertDialog(
                    onDismissRequest = { dialMode = null },
                    confirmButton = {
                        TextButton(onClick = {
                            dialMode = null
                            val permissions = if (isVideo) {
                                // Video needs both camera and microphone, and the dialog text
                                // explains why the camera cannot be skipped.
                                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            } else {
                                arrayOf(Manifest.permission.RECORD_AUDIO)
                            }
                            val granted = permissions.all {
                                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
                            }
                            if (granted) {
                                // The action is cleared before it runs, so a later permission
                                // result cannot run it a second time.
                                val then = pendingDial.action
                                pendingDial.action = null
                                then?.invoke()
                            } else {
                                permLauncher.launch(permissions)
                            }
                        }) { Text(if (isVideo) "同意开相机并发起" else "同意录音并发起") }
                    },
                    dismissButton = {
                        TextButton(onClick = { dialMode = null }) { Text("取消") }
                    },
                    title = { Text(if (isVideo) "发起视频通话？" else "发起语音通话？") },
                    text = {
                        Text(
                            if (isVideo) {
                                "系统要求视频通话必须开相机（摄像头只在通话中点亮），无法只开麦。"
                            } else {
                                "将申请麦克风权限。"
                            },
                        )
                    },
                )
            }
            // Shown after a denied or empty permission result. Dismissing it only clears the
            // notice.
            callNotice?.let { mode ->
                val isVideo = mode == CallMode.Video
                AlertDialog(
                    onDismissRequest = { callNotice = null },
                    confirmButton = {
                        TextButton(onClick = { callNotice = null }) { Text("知道了") }
                    },
                    title = { Text(if (isVideo) "无法发起视频通话" else "无法发起语音通话") },
                    text = {
                        Text(
                            if (isVideo) {
                                "需要相机和麦克风权限。若已拒绝，请到系统设置中允许。"
                            } else {
                                "需要麦克风权限。若已拒绝，请到系统设置中允许。"
                            },
                        )
                    },
                )
            }
            // Padding with the Scaffold insets keeps the list clear of both bars.
            Column(modifier = Modifier.fillMaxSize().padding(inner)) {
                // An order card takes priority. The subject banner appears only when there is no
                // order title and the subject is non-blank.
                if (session.orderTitle != null) {
                    StickyOrderCard(
                        session = session,
                        onViewOrder = onOpenOrder,
                        onViewList = onOpenOrderList,
                    )
                } else if (!session.subject.isNullOrBlank()) {
                    // One line, ellipsized, so a long subject cannot push the list down.
                    Text(
                        text = session.subject,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.L)
                            .clip(DmComposerShape)
                            .background(warmFill)
                            .border(1.dp, warmLine, DmComposerShape)
                            .padding(horizontal = Spacing.M, vertical = Spacing.S),
                        color = warmInk2,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = RennolixType.caption,
                    )
                }
                // With reverseLayout, item 0 sits at the bottom. Pending sends come first, so they
                // appear below delivered messages. Messages are reversed so the newest is lowest.
                // The load-older button, loading row and error are emitted last, so they appear at
                // the top.
                LazyColumn(
                    modifier = Modifier.weight(1f).padding(Spacing.L),
                    state = listState,
                    // newest at bottom
                    reverseLayout = true,
                    verticalArrangement = Arrangement.spacedBy(Spacing.S),
                ) {
                    // Pending items are keyed by clientId and delivered messages by server id,
                    // which keeps rows stable as entries arrive.
                    val pendingItems = thread.pending.asReversed()
                    items(pendingItems.size, key = { pendingItems[it].clientId }) { index ->
                        PendingItem(pendingItems, mineName, uiState.myProfile, model, session, index)
                    }
                    val list = messages.asReversed()
                    items(list.size, key = { list[it].id }) { index ->
                        MessageItem(list, mineName, session, uiState.myProfile, model, voicePlayer, scope, thread, transcriptShown, snackbar, index)
                    }
                    // 还有更早的消息时显示加载更多
                    if (thread.nextBefore != null) {
                        // Shown only while the thread reports a non-null paging cursor for older
                        // messages.
                        item { LoadOlderButton(model, session, thread) }
                    }
                    // The loading row and the error text go above the load-older button, at the
                    // very top of the reversed list.
                    if (thread.loading) item { DmLoading() }
                    thread.error?.let { item { Text(it) } }
                }
                // A live transcript line under the list while holding. It reads "正在听…" until any
                // non-blank text arrives.
                if (dmVoiceHeld) {
                    val seq = dmLastSequence
                    Text(
                        text = seq.ifBlank { "正在听…" },
                        color = ink2,
                        style = RennolixType.caption,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.L, vertical = Spacing.S),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        // Covers the whole screen, including both bars, during a hold. A null zone is shown as
        // Record.
        if (dmVoiceHeld) {
            VoiceHoldOverlay(
                dmElapsed,
                dmLevels,
                dmLastSequence,
                dmHoldZone ?: HoldZone.Record,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

// Loads a chat photo URL and shows the image without caching it; offers a retry
// button when the URL cannot be obtained or the image fails to load.
@Composable
internal fun DmPhoto(messageId: Long, obtainUrl: suspend () -> String?) {
    // The context is needed to build the Coil request.
    val context = LocalContext.current
    // These states are keyed on messageId, so a recycled row for another message starts fresh.
    // Incrementing attempt relaunches the fetch effect.
    val attempt = remember(messageId) { mutableStateOf(0) }
    val url = remember(messageId) { mutableStateOf<String?>(null) }
    val failed = remember(messageId) { mutableStateOf(false) }
    // Clears the failure flag, then awaits the URL. A null URL marks failure, and the retry button
    // appears.
    LaunchedEffect(messageId, attempt.value) {
        failed.value = false
        url.value = obtainUrl()
        failed.value = url.value == null
    }
    // The retry button replaces the image, so both a missing URL and a failed image load lead to
    // the same retry path.
    if (failed.value) {
        TextButton(onClick = { attempt.value += 1 }) { Text("媒体获取失败，点此重试") }
    } else {
        // While the URL is still null, the model is null and only the sized background shows. Disk
        // and memory caches are off, so each load fetches again.
        AsyncImage(
            model =
                url.value?.let {
                    ImageRequest.Builder(context)
                        .data(it)
                        .diskCachePolicy(CachePolicy.DISABLED)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .build()
                },
            contentDescription = "聊天图片",
            onError = { failed.value = true },
            modifier =
                Modifier.size(176.dp, 128.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(card)
        )
    }
}

/**
 * Draws a fixed row of bars from amplitude samples, newest on the right.
 */
@Composable
internal fun VoiceWaveform(amps: List<Int>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.height(34.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // Example with 5 samples: the offset is 17, bars 0 to 16 draw at zero height and bar 17
        // shows amps[0]. With 30 samples the offset is −8, so bar 0 shows amps[8] and only the
        // last 22 appear.
        val bars = 22
        // Right-align the most recent amplitudes; missing leading bars are 0.
        val windowed = List(bars) { i ->
            val idx = i - (bars - amps.size)
            if (idx in amps.indices) amps[idx] else 0
        }
        // Bar height runs from 6dp to 34dp. An amplitude of 16 383 gives about 6 + 0.5 × 28 =
        // 20dp. Values outside 0 to 32 767 are clamped, and the row height matches the 34dp
        // maximum.
        windowed.forEach { a ->
            // Amplitude normalised against the 16-bit PCM maximum.
            val h = 6 + (a / 32767f).coerceIn(0f, 1f) * 28
            Box(
                modifier = Modifier
                    .width(3.dp).height(h.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(com.rennolix.app.core.designsystem.brand)
            )
        }
    }
}

/**
 * Draws a round 64dp label with an icon. When active, it is scaled up 8% and filled with the brand
 * colour. Otherwise it gets a translucent dark fill.
 */
@Composable
internal fun HoldZonePill(label: String, icon: ImageVector, active: Boolean) {
    Column(
        modifier = Modifier
            .size(64.dp)
            .scale(if (active) 1.08f else 1f)
            .clip(CircleShape)
            .background(if (active) com.rennolix.app.core.designsystem.brand else Color(0x99303B47))
            .padding(Spacing.s),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = Color.White)
        Text(label, style = RennolixType.micro, color = Color.White, maxLines = 1)
    }
}

/**
 * Matches by substring, and the first matching branch wins. "服务已取消" contains "取消", so it gets the
 * risk colour even though it also contains "服务". A status with no keyword falls back to warn.
 */
private fun orderStatusColor(status: String): Color = when {
    status.contains("取消") || status.contains("失败") || status.contains("驳回") -> com.rennolix.app.core.designsystem.risk
    status.contains("完成") || status.contains("到账") -> com.rennolix.app.core.designsystem.trust
    status.contains("服务") || status.contains("进行") -> com.rennolix.app.core.designsystem.brand
    else -> com.rennolix.app.core.designsystem.warn
}

/**
 * Pins order facts above the message list. Status and amount rows appear only when present, and
 * the detail button needs an order id.
 */
@Composable
private fun StickyOrderCard(
    session: ChatSession,
    onViewOrder: (Long) -> Unit,
    onViewList: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.L),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .rennolixCard(),
        ) {
            Column(modifier = Modifier.padding(Spacing.L)) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The caller shows this card only when orderTitle is non-null. orEmpty still
                    // gives Text a non-null String.
                    val orderTitle = session.orderTitle
                    val s = orderTitle.orEmpty()
                    Text(
                        text = s,
                        modifier = Modifier.weight(1f),
                        color = ink,
                        fontWeight = FontWeight.Bold,
                        style = RennolixType.cardTitle
                    )
                    CardBrandMark()
                }
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = Spacing.M),
                    color = line,
                )
                val status = session.orderStatus
                // A blank status is skipped entirely, along with its spacer.
                if (!status.isNullOrBlank()) {
                    CardKeyValueRow(label = "状态") {
                        StatusBadge(text = status, color = orderStatusColor(status))
                    }
                    Spacer(Modifier.height(Spacing.S))
                }
                val orderCents = session.orderCents
                // The amount is in cents and is formatted by MoneyText. A null amount hides the
                // row.
                if (orderCents != null) {
                    val cents = orderCents
                    CardKeyValueRow(label = "金额") {
                        MoneyText(cents = cents)
                    }
                    Spacer(Modifier.height(Spacing.L))
                }
                val orderId = session.orderId
                // The detail button is disabled when the session has no order attached.
                val hasOrder = orderId != null
                // Disabled without an order id. The null check inside the click lambda also
                // narrows the type for onViewOrder.
                CardLightButton(
                    text = "查看订单详情",
                    onClick = {
                        if (orderId != null) {
                            onViewOrder(orderId)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = hasOrder,
                )
            }
        }
        // The hint and the list link show even when the order has no id, so the list stays
        // reachable.
        Column(
            modifier = Modifier.padding(
                start = Spacing.Xs,
                top = Spacing.S
            ),
        ) {
            Text(
                text = "如有疑问可在会话中沟通，或前往订单列表查看。",
                color = ink3,
                style = RennolixType.caption
            )
            Text(
                text = "查看订单列表",
                modifier = Modifier
                    .padding(
                        top = Spacing.Xs,
                        bottom = Spacing.Xs
                    )
                    .clickable(onClick = onViewList),
                color = brand,
                fontWeight = FontWeight.SemiBold,
                style = RennolixType.body,
            )
        }
    }
}

/**
 * Draws a voice message as a tappable bubble aligned by sender, with an optional transcript below.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun VoiceBubble(
    message: DmMessage,
    playing: Boolean,
    transcriptShown: Boolean,
    onPlay: () -> Unit,
    onToggleTranscript: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A message with no voice payload renders nothing.
    val voice = message.voice ?: return
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (message.fromMe) Alignment.End else Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (message.fromMe) warmOrangeSoft else WarmCard)
                // Tap plays the clip, long press toggles the transcript.
                .combinedClickable(
                    onClick = onPlay,
                    onLongClick = onToggleTranscript,
                )
                .padding(horizontal = Spacing.M, vertical = Spacing.M),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.S),
        ) {
            // The icon shows the current playback state passed in by the caller. This composable
            // keeps no playing state of its own.
            Icon(
                imageVector = if (playing) Icons.Filled.Stop else Icons.Outlined.Mic,
                contentDescription = if (playing) "停止播放" else "播放语音",
                tint = warmAction,
            )
            // The clip length is shown in whole seconds with a double-prime mark.
            Text("${voice.seconds}″", style = RennolixType.body, color = warmInk)
        }
        // The transcript shows only when expanded and non-blank, so a long press on a clip without
        // text changes nothing visible.
        if (transcriptShown && !voice.transcript.isNullOrBlank()) {
            Text(
                text = voice.transcript,
                color = ink2,
                style = RennolixType.caption,
                modifier = Modifier
                    .padding(top = Spacing.Xs)
                    .clip(RoundedCornerShape(10.dp))
                    .background(card)
                    .padding(horizontal = Spacing.M, vertical = Spacing.S),
            )
        }
    }
}

/**
 * Maps a call mode to the runtime permissions it needs. Video needs the microphone and the camera,
 * and audio needs only the microphone.
 */
internal fun callPermissions(mode: CallMode): Array<String> = when (mode) {
    CallMode.Audio -> arrayOf(Manifest.permission.RECORD_AUDIO)
    CallMode.Video ->
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
}
