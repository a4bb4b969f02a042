/*
 * Composes a back-arrow icon button when invoked and passes each tap to the onBack callback
 * supplied at construction.
 */
package com.rennolix.app.feature.wallet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Navigation icon of the wallet top bar.
 */
internal class WalletBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onBack) {
            // The arrow has a null content description, so it gives accessibility services no
            // label.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
