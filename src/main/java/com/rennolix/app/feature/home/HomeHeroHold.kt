/*
 * Tracks one press cycle. The first down is seen in the Initial pass even when already consumed,
 * and the finally block resets holding on up, cancellation or coroutine cancellation alike.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** 按下即置 holding，抬起或取消时复位。 */
suspend fun AwaitPointerEventScope.awaitHold(
    holding: MutableState<Boolean>,
) {
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    holding.value = true
    try {
        waitForUpOrCancellation(pass = PointerEventPass.Initial)
    } finally {
        holding.value = false
    }
}
