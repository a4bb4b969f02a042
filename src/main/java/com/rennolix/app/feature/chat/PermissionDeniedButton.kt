package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** "关闭" button of the permission-denied notice. */
@Composable
internal fun PermissionDeniedButton(pendingCall: MutableState<CallMode?>) {
    // Setting pendingCall to null hides the notice, and nothing else is reset here.
    val onDismissDenied = remember { { pendingCall.value = null } }
    // Close — dismisses the permission-denied notice.
    TextButton(onClick = onDismissDenied) { Text("关闭") }
}
