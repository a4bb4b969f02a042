package com.rennolix.app.feature.chat

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Confirm button: dismisses the notice, then places the pending call or asks for the call permissions first. */
@Composable
internal fun DialConfirmButton(
    pending: DialHolder,
    context: Context,
    mode: CallMode,
    permissionRequest: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    orderCallSheet: MutableState<CallMode?>,
) {
    val onConfirmCall = remember(pending, context, mode, permissionRequest) {
        {
            // No-op if nothing is pending.
            pending.action?.let { action ->
                orderCallSheet.value = null
                if (hasOrderCallPermissions(context, mode)) {
                    action()
                } else {
                    // Keeps the action in the holder while the permission request is in flight.
                    pending.action = action
                    permissionRequest.launch(callPermissions(mode))
                }
            }
            // This ends the lambda with Unit, so onClick is the same type whether or not an action
            // was pending.
            Unit
        }
    }
    // Confirm — this is what actually places the call.
    TextButton(onClick = onConfirmCall) { Text("确认并拨打") }
}
