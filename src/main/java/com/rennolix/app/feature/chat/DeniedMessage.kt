/*
 * Shows the permission-denied body text for one call mode, in body style and ink colour.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink

/** Permission-denied body, likewise mode-aware. */
@Composable
private fun DeniedMessage(deniedMode: CallMode) {
    // The wording is chosen by OrderCallCopy from the mode passed in.
    Text(OrderCallCopy.permissionDenied(deniedMode), style = RennolixType.body, color = ink)
}
