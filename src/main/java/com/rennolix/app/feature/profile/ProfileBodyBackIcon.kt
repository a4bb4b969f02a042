/*
 * Back button that calls onBack when tapped; the arrow icon is auto-mirrored, so it flips to point
 * the other way in right-to-left layouts.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ProfileBodyBackIcon(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null) },
    )
}
