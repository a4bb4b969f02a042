package com.rennolix.app.navigation

import androidx.compose.material3.SnackbarHostState

/**
 * Shows [message] in the home snackbar.
 */
private suspend fun showHomeVoiceMessage(
    homeSnackbar: SnackbarHostState,
    message: String,
) {
    // Suspends until the snackbar is dismissed, so the caller waits that long.
    homeSnackbar.showSnackbar(message)
}
