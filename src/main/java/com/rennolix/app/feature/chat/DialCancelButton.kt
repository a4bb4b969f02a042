package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Cancel button: dismisses the notice without placing the pending call. */
@Composable
internal fun DialCancelButton(orderCallSheet: MutableState<CallMode?>) {
    // This only closes the sheet and never touches any pending call action.
    val onDismissIdle = remember { { orderCallSheet.value = null } }
    // Cancel — dismisses without placing the call.
    TextButton(onClick = onDismissIdle) { Text("取消") }
}
