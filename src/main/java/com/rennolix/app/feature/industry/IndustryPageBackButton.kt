/*
 * Draws a back-arrow icon button that calls the supplied callback; the auto-mirrored icon flips in
 * right-to-left layouts.
 */
package com.rennolix.app.feature.industry

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable internal fun IndustryPageBackButton(back: () -> Unit) {
    IconButton(back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
}
