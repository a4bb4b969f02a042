package com.rennolix.app.feature.update

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.warmInk2

/** Back arrow of the update screen's top bar (same icon and tint as AppUpdateScreen). */
@Composable
internal fun BackIcon() {
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = warmInk2)
}
