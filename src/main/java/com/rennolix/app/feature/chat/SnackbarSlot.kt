/*
 * Wraps a SnackbarHostState in a composable lambda, so the state that shows messages can be passed
 * straight into a snackbar slot.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

/** Snackbar host slot content. */
internal class SnackbarSlot(private val snackbar: SnackbarHostState) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SnackbarHost(snackbar)
    }
}
