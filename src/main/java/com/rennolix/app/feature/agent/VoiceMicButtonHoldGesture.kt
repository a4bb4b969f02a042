/*
 * Runs one press of the mic button in a pointer-input scope, following only the pointer that first
 * went down. With a draft gate, the press must last 400 ms and win the gate before a hold begins;
 * without one, the hold starts at once. The hold resets the shared HoldDraft and calls
 * ensureMicPermission in Input mode. It then tracks the pointer, publishing the current choice to
 * holdHovered until release or cancellation. The finally block clears the hold state, then commits
 * the draft, stops the session or discards the draft, depending on release, duration, choice and
 * mode.
 */
package com.rennolix.app.feature.agent

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

/**
 * The mic's hold gesture.
 *
 * A press opens a voice draft while held. On a full release after at least 400 ms outside
 * the Voice choice, the draft is committed (or the session stopped until the recognizer
 * settles); any other ending discards it.
 */
internal suspend fun AwaitPointerEventScope.voiceMicButtonHoldGesture(
    draftGate: VoiceDraftGate?,
    sessionHolder: SessionHolder,
    holdDraft: HoldDraft,
    holding: MutableState<Boolean>,
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    latestPermission: State<Boolean>,
    keyboard: SoftwareKeyboardController,
    latestPrefix: State<() -> String>,
    spokenPrefix: MutableState<String>,
    mode: MutableState<VoiceMode?>,
    listening: MutableState<Boolean>,
    latestOnListeningChange: State<(Boolean) -> Unit>,
    activeRecognizer: State<VoiceRecognizer>,
    latestOnEffect: State<(VoiceEffect) -> Unit>,
    latestOnMessage: State<(String) -> Unit>,
    holdHovered: MutableState<HoldChoice?>,
) {
    // requireUnconsumed = false lets a down already consumed elsewhere still start the gesture;
    // consuming it marks it handled for other handlers.
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    val pointerId = down.id
    // The threshold is in pixels at the current density, e.g. 105 px at density 2.625.
    val liftActivate = 40.dp.toPx()
    // With a draft gate, a release, a consumed pointer or an upward lift within 400 ms
    // ends the press before a hold starts.
    if (draftGate != null) {
        // withTimeoutOrNull yields null when 400 ms pass with the pointer still held, so the
        // comparison is false and the hold proceeds.
        val endedBeforeHold = withTimeoutOrNull(400L) {
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == pointerId } ?: continue
                if (!change.pressed || change.isConsumed) return@withTimeoutOrNull true
                // Screen y grows downward, so an upward lift is positive: a down at y=500 and a
                // move to y=390 give 110, which passes a 105 px threshold.
                if (down.position.y - change.position.y >= liftActivate) return@withTimeoutOrNull true
                change.consume()
            }
        } == true
        // When acquire returns false, the gesture ends before holdDraft or holding are touched.
        if (endedBeforeHold || !draftGate.acquire(sessionHolder)) return
    }
    // These reset values from any earlier hold before the session starts filling them.
    holdDraft.gestureOpen = true
    holdDraft.committed = false
    holdDraft.buffered = ""
    holdDraft.recognizerSettled = false
    holding.value = true
    var chosen: HoldChoice? = null
    var released = false
    var lastChange = down
    // Subtracting this negative offset shifts x right by 6 dp before holdChoiceAt, e.g. x=100
    // becomes 115.75 at density 2.625.
    val wheelPlateHalf = (-6).dp.toPx()
    val wheelLift = 240.dp.toPx()

    try {
        ensureMicPermission(
            context = context,
            micPermissionLauncher = permissionLauncher,
            permissionState = latestPermission,
            holder = sessionHolder,
            controller = keyboard,
            prefix = latestPrefix,
            spokenPrefix = spokenPrefix,
            modeState = mode,
            listening = listening,
            onListeningChange = latestOnListeningChange,
            recognizer = activeRecognizer,
            draft = holdDraft,
            gate = draftGate,
            onEffectState = latestOnEffect,
            onMessageState = latestOnMessage,
            mode = VoiceMode.Input,
        )
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == pointerId } ?: continue
            // With a draft gate, a pointer consumed elsewhere ends the hold without a release.
            if (draftGate != null && change.isConsumed) {
                break
            }
            change.consume()
            lastChange = change
            val liftPx = down.position.y - change.position.y
            if (draftGate != null) {
                // With a gate, only Voice can be chosen, and it is never cleared afterwards, so
                // one lift past the threshold sticks for the rest of the hold.
                if (liftPx >= liftActivate) chosen = HoldChoice.Voice
            } else {
                chosen = holdChoiceAt(
                    liftPx,
                    change.position.x - wheelPlateHalf,
                    wheelLift,
                    liftActivate,
                )
            }
            holdHovered.value = chosen
            // The release check comes after the choice update, so the release position decides the
            // final choice.
            if (!change.pressed) {
                released = true
                break
            }
        }
    } finally {
        // Always hide the preview, also when the gesture is cancelled.
        holdHovered.value = null
        holding.value = false
        holdDraft.gestureOpen = false
        // Press length runs from the down to the last handled change; e.g. down at 1000 ms and
        // release at 1450 ms give 450, which counts as a hold.
        val tapMs = lastChange.uptimeMillis - down.uptimeMillis
        if (released && tapMs >= 400L && chosen != HoldChoice.Voice && mode.value != null) {
            if (!holdDraft.committed) {
                // A Text choice sends; no choice, or any other choice, keeps the text as input.
                mode.value = if (chosen == HoldChoice.Text) VoiceMode.Send else VoiceMode.Input
                if (holdDraft.recognizerSettled) commitDraft(
                    holdDraft,
                    sessionHolder,
                    draftGate,
                    mode,
                    spokenPrefix,
                    listening,
                    latestOnListeningChange,
                    latestOnEffect,
                    latestOnMessage,
                )
                else sessionHolder.current?.stop()
            }
        } else {
            // Short taps, cancellations, a Voice choice or a missing mode all end here.
            discardDraft(holdDraft, sessionHolder, draftGate, mode, listening, latestOnListeningChange)
        }
    }
}
