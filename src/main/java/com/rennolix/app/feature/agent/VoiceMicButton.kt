/*
 * Implements a press-and-hold voice button: a press held past a threshold checks microphone
 * permission, starts a recognizer session and shows a floating hint above the button. Releasing
 * either commits the recognized text or, if the finger ended above the button, discards it. A
 * session holder with a generation counter and a per-hold draft are shared between the gesture
 * loop and the asynchronous recognizer callbacks. Whichever comes second, finger release or the
 * final result, performs the commit. Commit, discard and error each clear the mode, drop the
 * session, release the optional draft gate and turn listening off; disposal cancels the session
 * and releases the gate.
 */
package com.rennolix.app.feature.agent

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.ContextCompat
import com.rennolix.app.core.designsystem.brand

// 按住说话的麦克风按钮；识别结果经 onEffect 回传，提示经 onMessage 回传。
@Composable
fun VoiceMicButton(
    prefix: () -> String,
    onEffect: (VoiceEffect) -> Unit,
    onMessage: (String) -> Unit,
    onListeningChange: (Boolean) -> Unit = {},
    recognizer: VoiceRecognizer? = null,
    permissionGranted: Boolean? = null,
    // 图标色，默认品牌色。
    color: Color = brand,
    iconSize: Dp = 24.dp,
    buttonSize: Dp = 48.dp,
    // 非 null 时以此渐变画背景；null 时不画背景。
    brush: Brush? = null,
    draftGate: VoiceDraftGate? = null,
    // 无障碍标签。
    label: String = "语音",
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val platformRecognizer = rememberPlatformVoiceRecognizer()
    // A caller-supplied recognizer replaces the platform one. Wrapping it and the callbacks in
    // updated state lets the gesture coroutine, which restarts only when draftGate changes, always
    // reach the latest values.
    val recognizerState = rememberUpdatedState(recognizer ?: platformRecognizer)
    val prefixState = rememberUpdatedState(prefix)
    val onEffectState = rememberUpdatedState(onEffect)
    val onMessageState = rememberUpdatedState(onMessage)
    val onListeningChangeState = rememberUpdatedState(onListeningChange)
    val permissionState = rememberUpdatedState(permissionGranted)
    // Shows the popup while true; set only once a hold passes the threshold, and cleared on
    // release or when the permission result arrives.
    val holding = remember { mutableStateOf(false) }
    val listening = remember { mutableStateOf(false) }
    val holdHovered = remember { mutableStateOf<HoldChoice?>(null) }
    // Non-null only while a session is active; commitDraft does nothing while it is null, so a
    // hold that never started listening cannot commit.
    val mode = remember { mutableStateOf<VoiceMode?>(null) }
    // Snapshot of the prefix taken when listening starts, so later edits to the text field do not
    // change what is committed.
    val spokenPrefix = remember { mutableStateOf("") }
    // Survives recompositions and carries the active session, the generation counter and the
    // disposed flag that every callback checks.
    val holder = remember { SessionHolder() }
    val draft = remember { HoldDraft() }
    // The permission result never starts recording itself. It ends the hold state and asks the
    // user to press again, or explains how to grant access; after disposal it is ignored.
    val micPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (holder.disposed) return@rememberLauncherForActivityResult
        holding.value = false
        onMessageState.value(
            if (granted) {
                "已允许麦克风，请再按住说话"
            } else {
                "需要麦克风权限才能使用语音。若已拒绝，请到系统设置中允许。"
            },
        )
    }

    DisposableEffect(Unit) {
        onDispose {
            // Setting disposed first makes isCurrentSession reject any callback that the cancel
            // below might still trigger.
            holder.disposed = true
            val current = holder.current
            holder.current = null
            current?.cancel()
            // Releasing here means the gate is not held by a button that has left the composition
            // mid-session.
            draftGate?.release(holder)
        }
    }

    Box(contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .size(buttonSize)
                .clip(CircleShape)
                .then(if (brush != null) Modifier.background(brush) else Modifier)
                .pointerInput(draftGate) {
                    awaitEachGesture {
                        // Accepts a down event even if another handler consumed it, then consumes
                        // it so parents do not react to the hold.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        down.consume()
                        // 按住超过阈值才开始语音，短按不触发
                        var releasedEarly = false
                        // If the finger lifts or the gesture is cancelled within the threshold,
                        // releasedEarly becomes true and the hold is ignored. For example, a 250
                        // ms tap does nothing, while a press still down at 400 ms starts voice.
                        withTimeoutOrNull(VOICE_HOLD_MILLIS) {
                            waitForUpOrCancellation()
                            releasedEarly = true
                        }
                        if (releasedEarly) return@awaitEachGesture
                        // Each hold starts a fresh draft. gestureOpen true makes a final result
                        // that arrives while the finger is still down wait instead of committing.
                        draft.committed = false
                        draft.buffered = ""
                        draft.recognizerSettled = false
                        draft.gestureOpen = true
                        holding.value = true
                        holdHovered.value = null
                        // With a draft gate the result is handed back as input; otherwise it is
                        // sent.
                        ensureMicPermission(
                            context,
                            micPermissionLauncher,
                            permissionState,
                            holder,
                            keyboardController,
                            prefixState,
                            spokenPrefix,
                            mode,
                            listening,
                            onListeningChangeState,
                            recognizerState,
                            draft,
                            draftGate,
                            onEffectState,
                            onMessageState,
                            if (draftGate != null) VoiceMode.Input else VoiceMode.Send,
                        )
                        // 跟踪手指直到抬起：上滑出按钮即进入取消区
                        var cancelled = false
                        while (true) {
                            val event = awaitPointerEvent()
                            // If the tracked pointer is no longer in the event, the loop ends as
                            // if released.
                            val change = event.changes.firstOrNull { it.id == down.id } ?: break
                            change.consume()
                            if (!change.pressed) break
                            // y below 0 means the finger is above the button's top edge. Only the
                            // last position counts: sliding to y = -10 and back to y = 5 ends
                            // uncancelled.
                            cancelled = change.position.y < 0f
                            holdHovered.value = if (cancelled) HoldChoice.Voice else null
                        }
                        // Closing the gesture lets a final result that arrives later commit
                        // directly through handleRecognition.
                        draft.gestureOpen = false
                        holding.value = false
                        holdHovered.value = null
                        if (cancelled) {
                            discardDraft(draft, holder, draftGate, mode, listening, onListeningChangeState)
                        } else if (draft.recognizerSettled) {
                            commitDraft(
                                draft,
                                holder,
                                draftGate,
                                mode,
                                spokenPrefix,
                                listening,
                                onListeningChangeState,
                                onEffectState,
                                onMessageState,
                            )
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The icon shows stop while listening. The description switches from the label only
            // when there is no draft gate.
            Icon(
                imageVector = if (listening.value) Icons.Filled.Stop else Icons.Outlined.Mic,
                contentDescription = if (draftGate != null || !listening.value) label else "停止语音",
                modifier = Modifier.size(iconSize),
                tint = color,
            )
        }
        // Popups exist only during a hold, so they disappear as soon as holding is cleared.
        if (!holding.value) return@Box
        if (draftGate != null) {
            val localDensity = LocalDensity.current
            // Non-focusable so the popup does not take focus or the keyboard from the text field,
            // shown 42 dp above and end-aligned. The hint text flips to the cancel wording while
            // the finger is in the cancel zone.
            Popup(
                alignment = Alignment.TopEnd,
                offset = IntOffset(0, with(localDensity) { (-42).dp.roundToPx() }),
                properties = PopupProperties(focusable = false),
            ) {
                Text(
                    text = if (holdHovered.value == HoldChoice.Voice) "松手取消" else "松手转文字 · 上滑取消",
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color(0xCC20262F))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
        } else {
            val localDensity = LocalDensity.current
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(
                    with(localDensity) { (-6).dp.roundToPx() },
                    with(localDensity) { (-54).dp.roundToPx() },
                ),
                properties = PopupProperties(focusable = false),
            ) {
                // Reflects the cancel zone through hovered, which the gesture loop sets to
                // HoldChoice.Voice above the button and null otherwise.
                HoldChoicePanel(
                    visible = true,
                    hovered = holdHovered.value,
                    leftLabel = "取消",
                    rightLabel = "直接发送",
                    leftIcon = Icons.Outlined.Close,
                    rightIcon = Icons.AutoMirrored.Outlined.Send,
                )
            }
        }
    }
}

@Composable
private fun rememberPlatformVoiceRecognizer(): VoiceRecognizer {
    val context = LocalContext.current
    // Keyed on the context, so a context change builds a new recognizer. It is built even when the
    // caller supplies one.
    return remember(context) { PlatformVoiceRecognizer(context) }
}

// 监听状态与 onListeningChange 回调同步更新。
private fun setListening(
    listening: MutableState<Boolean>,
    onListeningChange: State<(Boolean) -> Unit>,
    value: Boolean,
) {
    listening.value = value
    onListeningChange.value(value)
}

// 按住草稿提交：按当前模式投影识别结果，状态归零后回传效果或提示。
internal fun commitDraft(
    draft: HoldDraft,
    holder: SessionHolder,
    gate: VoiceDraftGate?,
    modeState: MutableState<VoiceMode?>,
    spokenPrefix: MutableState<String>,
    listening: MutableState<Boolean>,
    onListeningChange: State<(Boolean) -> Unit>,
    onEffectState: State<(VoiceEffect) -> Unit>,
    onMessageState: State<(String) -> Unit>,
) {
    // The committed flag makes commit one-shot even if both the release path and the final
    // callback reach here.
    if (draft.committed || holder.disposed) return
    val activeMode = modeState.value ?: return
    draft.committed = true
    // Uses the prefix captured at start and the last non-blank recognized text, with automatic
    // sending requested.
    val effect = applyVoiceResult(activeMode, spokenPrefix.value, draft.buffered, autoSend = true)
    modeState.value = null
    // Cleared rather than cancelled, since this session has already delivered its result.
    holder.current = null
    gate?.release(holder)
    setListening(listening, onListeningChange, false)
    // State is reset before the callback runs, so a callback that starts another hold finds no
    // leftover mode or session.
    when (effect) {
        is VoiceEffect.Fill, is VoiceEffect.Send -> onEffectState.value(effect)
        VoiceEffect.Empty -> onMessageState.value("没有听清，请再说一次")
    }
}

// 放弃：作废在途会话，不回传任何结果。
internal fun discardDraft(
    draft: HoldDraft,
    holder: SessionHolder,
    gate: VoiceDraftGate?,
    modeState: MutableState<VoiceMode?>,
    listening: MutableState<Boolean>,
    onListeningChange: State<(Boolean) -> Unit>,
) {
    draft.committed = true
    // The generation bump and the committed flag both make any late partial, final or error
    // callback from the cancelled session a no-op.
    holder.generation++
    modeState.value = null
    val current = holder.current
    holder.current = null
    current?.cancel()
    gate?.release(holder)
    setListening(listening, onListeningChange, false)
}

// 识别回调：缓冲非空文字；最终结果到达且手势已结束时提交。
private fun handleRecognition(
    draft: HoldDraft,
    holder: SessionHolder,
    gate: VoiceDraftGate?,
    modeState: MutableState<VoiceMode?>,
    spokenPrefix: MutableState<String>,
    listening: MutableState<Boolean>,
    onListeningChange: State<(Boolean) -> Unit>,
    onEffectState: State<(VoiceEffect) -> Unit>,
    onMessageState: State<(String) -> Unit>,
    text: String,
    final: Boolean,
) {
    // Blank text never overwrites the buffer. For example, partial "hello" followed by a blank
    // final still commits "hello".
    if (text.isNotBlank()) draft.buffered = text
    if (!final) return
    draft.recognizerSettled = true
    // While the finger is down, only the settled flag is recorded; the gesture loop commits on
    // release.
    if (draft.gestureOpen) return
    commitDraft(draft, holder, gate, modeState, spokenPrefix, listening, onListeningChange, onEffectState, onMessageState)
}

private fun startListening(
    holder: SessionHolder,
    controller: SoftwareKeyboardController?,
    prefix: State<() -> String>,
    spokenPrefix: MutableState<String>,
    modeState: MutableState<VoiceMode?>,
    listening: MutableState<Boolean>,
    onListeningChange: State<(Boolean) -> Unit>,
    recognizer: State<VoiceRecognizer>,
    draft: HoldDraft,
    gate: VoiceDraftGate?,
    onEffectState: State<(VoiceEffect) -> Unit>,
    onMessageState: State<(String) -> Unit>,
    mode: VoiceMode,
) {
    // Each start gets a new generation. Callbacks capture it, so any session started earlier is
    // recognized as stale even if its cancel is ignored.
    val generation = ++holder.generation
    holder.current?.cancel()
    holder.current = null
    // The prefix is read once here and reused by commitDraft for this session.
    spokenPrefix.value = prefix.value()
    modeState.value = mode
    setListening(listening, onListeningChange, true)
    // 开始识别时收起软键盘。
    controller?.hide()
    val session = recognizer.value.listen(object : VoiceListener {
        override fun onPartial(text: String) {
            if (!isCurrentSession(holder, generation, draft)) return
            handleRecognition(draft, holder, gate, modeState, spokenPrefix, listening, onListeningChange, onEffectState, onMessageState, text, final = false)
        }
        override fun onFinal(text: String) {
            if (!isCurrentSession(holder, generation, draft)) return
            handleRecognition(draft, holder, gate, modeState, spokenPrefix, listening, onListeningChange, onEffectState, onMessageState, text, final = true)
        }
        override fun onError(message: String) {
            if (!isCurrentSession(holder, generation, draft)) return
            // 出错也是结案：状态归零并提示错误。
            draft.committed = true
            modeState.value = null
            holder.current = null
            gate?.release(holder)
            setListening(listening, onListeningChange, false)
            onMessageState.value(message)
        }
    })
    // If a callback already ended the session during listen, or the button was disposed, the
    // returned session is cancelled instead of stored.
    if (isCurrentSession(holder, generation, draft)) {
        holder.current = session
    } else {
        session.cancel()
    }
}

// 忽略已过期会话（已释放、已被新会话取代或已结案）的回调。
private fun isCurrentSession(holder: SessionHolder, generation: Int, draft: HoldDraft): Boolean =
    !holder.disposed && holder.generation == generation && !draft.committed

internal fun ensureMicPermission(
    context: Context,
    micPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    permissionState: State<Boolean?>,
    holder: SessionHolder,
    controller: SoftwareKeyboardController?,
    prefix: State<() -> String>,
    spokenPrefix: MutableState<String>,
    modeState: MutableState<VoiceMode?>,
    listening: MutableState<Boolean>,
    onListeningChange: State<(Boolean) -> Unit>,
    recognizer: State<VoiceRecognizer>,
    draft: HoldDraft,
    gate: VoiceDraftGate?,
    onEffectState: State<(VoiceEffect) -> Unit>,
    onMessageState: State<(String) -> Unit>,
    mode: VoiceMode,
) {
    // An explicit permissionGranted value overrides the system check; only null falls back to the
    // runtime permission check.
    val granted = permissionState.value ?: (
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    )
    if (granted) {
        startListening(
            holder,
            controller,
            prefix,
            spokenPrefix,
            modeState,
            listening,
            onListeningChange,
            recognizer,
            draft,
            gate,
            onEffectState,
            onMessageState,
            mode,
        )
    } else if (permissionState.value == false) {
        // An explicit false never triggers the system prompt; the user only gets the message.
        onMessageState.value("需要麦克风权限才能使用语音。若已拒绝，请到系统设置中允许。")
    } else {
        // Reached only when there is no override and the permission is missing. Listening does not
        // start, and the launcher result ends the hold.
        micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
}

// 按住超过该时长才开始语音，短按不触发。
private const val VOICE_HOLD_MILLIS = 400L
