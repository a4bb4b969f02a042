/*
 * Renders Material 3 snackbars queued on the given SnackbarHostState, with no custom layout.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
private fun ChatSnackbarHost(snackbar: SnackbarHostState) {
    SnackbarHost(snackbar)
}
