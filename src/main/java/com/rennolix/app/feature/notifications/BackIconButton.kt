/*
 * Draws a back arrow icon button with a localized content description that calls the supplied
 * callback on each tap.
 */
package com.rennolix.app.feature.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rennolix.app.R

internal class BackIconButton(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon is auto-mirrored, so the arrow flips in right-to-left layouts.
        IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = stringResource(R.string.notifications_back),
            )
        }
    }
}
