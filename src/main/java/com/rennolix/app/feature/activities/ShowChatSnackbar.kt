/*
 * Suspends while the snackbar shows the message, until it is dismissed.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.SnackbarHostState

internal suspend fun showChatSnackbar(
    snackbar: SnackbarHostState,
    message: String,
) {
    snackbar.showSnackbar(message)
}
