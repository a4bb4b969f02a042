/*
 * Back icon button that calls the caller's onBack lambda on each tap.
 */
package com.rennolix.app.feature.update

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun AppUpdateBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = { BackIcon() },
    )
}
