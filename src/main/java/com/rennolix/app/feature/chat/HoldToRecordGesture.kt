/*
 * Drives press-and-hold voice recording from raw pointer input. Each gesture starts recording on
 * the first press, then follows only that pointer's horizontal drag to keep holdZone current. On
 * release it hands the final zone to endHold as cancel and to-text flags. The shared MutableState
 * holders go to beginHold and endHold, which update what the UI shows, and endHold is reached only
 * after a release.
 */
package com.rennolix.app.feature.chat

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

import com.rennolix.app.feature.agent.PlatformVoiceRecognizer

import kotlinx.coroutines.CoroutineScope

/** Press-and-hold record gesture: beginHold on first down; dragging more than 56dp left
 *  selects the cancel zone, more than 56dp right the to-text zone; endHold on release. */
internal suspend fun PointerInputScope.holdToRecordGesture(
    context: Context,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    holdRef: DmHoldRef,
    voiceCapture: DmVoiceCapture,
    session: ChatSession,
    voiceRecognizer: PlatformVoiceRecognizer,
    holding: MutableState<Boolean>,
    amplitudes: MutableState<List<Int>>,
    holdSeconds: MutableState<Int>,
    liveSpoken: MutableState<String>,
    holdZone: MutableState<HoldZone?>,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    chatViewModel: ChatViewModel,
) {
    awaitEachGesture {
        // requireUnconsumed = false lets a press start recording even if another handler consumed
        // it, and consuming it keeps parent handlers from reacting.
        val down = awaitFirstDown(requireUnconsumed = false)
        down.consume()
        beginHold(
            context,
            micPermission,
            holdRef,
            voiceCapture,
            session,
            voiceRecognizer,
            holding,
            amplitudes,
            holdSeconds,
            liveSpoken
        )
        // Converted with the scope's density on each gesture, so at density 3.0 the threshold is
        // 168px.
        val cancelPx = 56.dp.toPx()
        val id = down.id
        while (true) {
            val event = awaitPointerEvent()
            // Only the pointer that started the hold is followed, and events from other fingers
            // are skipped.
            val change = event.changes.firstOrNull { it.id == id }
            if (change != null) {
                change.consume()
                val dx = change.position.x - down.position.x
                // Only horizontal offset counts: at 168px, dx = -200 gives Cancel, while dx = 168
                // exactly stays null.
                val z = when {
                    dx < -cancelPx -> HoldZone.Cancel
                    dx > cancelPx -> HoldZone.ToText
                    else -> null
                }
                holdZone.value = z
                // The zone at the release position decides the outcome, so sliding back to the
                // centre before letting go passes false for both flags.
                if (!change.pressed) {
                    // Cleared before endHold so the zone indicator hides as soon as the finger
                    // lifts.
                    holdZone.value = null
                    endHold(
                        holdRef,
                        scope,
                        holding,
                        liveSpoken,
                        snackbar,
                        session,
                        chatViewModel,
                        z == HoldZone.Cancel,
                        z == HoldZone.ToText
                    )
                    break
                }
            }
        }
    }
}
