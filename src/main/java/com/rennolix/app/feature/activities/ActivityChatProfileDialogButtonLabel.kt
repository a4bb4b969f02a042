/*
 * Shows the Chinese label "Sending…" only when state.sending is true, and "Add friend" otherwise,
 * including for a null state.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ActivityChatProfileDialogButtonLabel(state: ActivityChatProfileState?) {
    Text(if (state?.sending == true) "发送中…" else "加好友")
}
