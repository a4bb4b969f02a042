package com.rennolix.app.feature.chat

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shows a one-off message in the screen's snackbar without blocking the caller. */
internal fun showNotice(scope: CoroutineScope, snackbar: SnackbarHostState, message: String) {
    scope.launch { snackbar.showSnackbar(message) }
}
