/*
 * Shows a dialog for an incoming voice or video call while the screen is resumed, and lets the
 * user accept or reject it. The call is found by asking the call API every 2500 ms. A shown call
 * is held in Compose state together with a suppressed call id, so a call that was accepted or
 * rejected is not shown again by a later poll. Accepting may first need runtime permissions. A
 * pending permission request and a pending rejection each disable both buttons until they finish.
 */
package com.rennolix.app.feature.chat

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.ImCallAnswerRequest
import com.rennolix.app.core.network.ImCallIncoming
import com.rennolix.app.core.network.RequestAccount
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun ForegroundIncomingCall(
    account: RequestAccount?,
    enabled: Boolean,
    displayName: (String?) -> String?,
    onAccept: (ImCallIncoming) -> Unit
) {
    // Returning here removes the dialog from composition, which also cancels its polling effect.
    if (!enabled || account == null) return
    // Keying on the account discards all remembered call state when the account changes, so one
    // account's invite or suppressed id never leaks into another.
    key(account) {
        IncomingCallDialog(account = account, displayName = displayName, onAccept = onAccept)
    }
}

@Composable
private fun IncomingCallDialog(
    account: RequestAccount,
    displayName: (String?) -> String?,
    onAccept: (ImCallIncoming) -> Unit
) {
    val context = LocalContext.current
    // If no API can be built, nothing is composed and no polling starts.
    val api = remember(context) { imCallApiOrNull(context) } ?: return
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    var incoming by remember { mutableStateOf<ImCallIncoming?>(null) }
    var suppressedCallId by remember { mutableStateOf<String?>(null) }
    var permissionTargetId by remember { mutableStateOf<String?>(null) }
    var rejecting by remember { mutableStateOf(false) }
    // Keyed on the call session id, so an error message is cleared as soon as a different call is
    // shown.
    var error by remember(incoming?.callSessionId) { mutableStateOf<String?>(null) }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        val invite = incoming
        // The permission result counts only if it was requested for the invite still on screen; a
        // result for a replaced call is ignored.
        val target = permissionTargetId
        if (invite != null && target == invite.callSessionId) {
            val granted = grants.all { it.value }
            when {
                // An empty result map, as when the request is cancelled without an answer, is
                // treated as a denial.
                grants.isEmpty() -> error = OrderCallCopy.permissionDenied(
                    if (invite.mode == "VIDEO") CallMode.Video else CallMode.Audio
                )
                granted -> acceptIncomingCall(
                    invite = invite,
                    onAccept = onAccept,
                    suppressCallId = { suppressedCallId = it },
                    clearIncoming = { incoming = null }
                )
                else -> {
                    error = OrderCallCopy.permissionDenied(
                        if (invite.mode == "VIDEO") CallMode.Video else CallMode.Audio
                    )
                    permissionTargetId = null
                    return@rememberLauncherForActivityResult
                }
            }
        }
        // Clearing the target here re-enables the buttons after an accept or an ignored result.
        permissionTargetId = null
    }

    // Polls for incoming calls while the screen is resumed.
    LaunchedEffect(account, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (isActive) {
                try {
                    val response = api.incoming(account = account)
                    // A nonzero code leaves the current invite unchanged. A success with no data
                    // clears it, which hides the dialog.
                    if (response.code == 0) {
                        val value = response.data?.takeIf { invite ->
                            invite.callSessionId != suppressedCallId
                        }
                        incoming = value
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so repeatOnLifecycle can stop polling when the
                    // screen leaves RESUMED. Other failures are swallowed, and the next poll tries
                    // again.
                    throw e
                } catch (e: Exception) {
                }
                delay(2500)
            }
        }
    }

    val invite = incoming ?: return
    // Any mode other than exactly "VIDEO" is treated as audio.
    val mode = if (invite.mode == "VIDEO") CallMode.Video else CallMode.Audio
    val name = displayName(invite.chatSessionId) ?: "对方"
    // Calls tied to an order show rule-specific consent text, and other calls show a fixed notice.
    val consent = if (invite.orderId != null) {
        ImCallRules.calleeConsentCopy(mode)
    } else {
        "接听后将进入通话"
    }

    // The empty dismiss handler means back presses and outside taps do nothing, so only the two
    // buttons end the dialog.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(
                enabled = !rejecting && permissionTargetId == null,
                onClick = {
                    if (hasOrderCallPermissions(context, mode)) {
                        // With permissions already held, the call is accepted at once. Otherwise
                        // the invite id is recorded and the system request is launched.
                        acceptIncomingCall(
                            invite = invite,
                            onAccept = onAccept,
                            suppressCallId = { suppressedCallId = it },
                            clearIncoming = { incoming = null }
                        )
                        return@TextButton
                    }
                    permissionTargetId = invite.callSessionId
                    permissionLauncher.launch(requiredCallPermissions(mode))
                }
            ) { Text("接听") }
        },
        dismissButton = {
            TextButton(
                enabled = !rejecting && permissionTargetId == null,
                onClick = {
                    rejecting = true
                    scope.launch {
                        try {
                            val response = api.answer(
                                ImCallAnswerRequest(invite.callSessionId, "REJECT"),
                                account
                            )
                            if (response.code == 0) {
                                suppressedCallId = invite.callSessionId
                                // Polling may have replaced the invite while the reject request
                                // was in flight, so only the same call is cleared.
                                if (incoming?.callSessionId == invite.callSessionId) {
                                    incoming = null
                                }
                            } else {
                                error = ErrorMessages.messageFor(response.code, response.message)
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            error = "网络异常，请稍后重试"
                        } finally {
                            // Runs on success, failure and error alike, so the buttons are enabled
                            // again.
                            rejecting = false
                        }
                    }
                }
            ) { Text("拒绝") }
        },
        title = {
            Text(if (mode == CallMode.Video) "$name 的视频来电" else "$name 的语音来电")
        },
        text = { Text(error ?: consent) }
    )
}

/**
 * Video calls need both microphone and camera, and audio calls need only the microphone.
 */
private inline fun requiredCallPermissions(mode: CallMode): Array<String> =
    if (mode == CallMode.Video) {
        arrayOf("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
    } else {
        arrayOf("android.permission.RECORD_AUDIO")
    }

private fun acceptIncomingCall(
    invite: ImCallIncoming,
    onAccept: (ImCallIncoming) -> Unit,
    suppressCallId: (String?) -> Unit,
    clearIncoming: () -> Unit
) {
    // The call is suppressed before it is cleared, so a poll that lands in between cannot show it
    // again; the caller is told last.
    suppressCallId(invite.callSessionId)
    clearIncoming()
    onAccept(invite)
}
