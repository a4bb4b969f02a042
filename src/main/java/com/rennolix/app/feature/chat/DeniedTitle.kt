/*
 * Shows the permission-denied heading for one call mode, styled as a page title in ink.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink

/** Permission-denied title, worded for the given [CallMode]. */
@Composable
private fun DeniedTitle(deniedMode: CallMode) {
    // The heading text comes from OrderCallCopy and depends on the mode.
    Text(OrderCallCopy.permissionTitle(deniedMode), style = RennolixType.pageTitle, color = ink)
}
