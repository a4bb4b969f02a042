/*
 * Draws a back-arrow icon button that calls onBack when tapped.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun DmChatBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow is flipped in right-to-left layouts, which suits the Arabic
        // label.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "مرجوع",
        )
    }
}
