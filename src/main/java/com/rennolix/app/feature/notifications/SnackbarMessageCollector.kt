/*
 * Collects a flow of strings and shows each one as a snackbar.
 */
package com.rennolix.app.feature.notifications

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Shows messages on the screen-level snackbar. */
internal class SnackbarMessageCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(message: String) {
        // showSnackbar suspends until the snackbar is dismissed, so the next message waits its
        // turn.
        snackbar.showSnackbar(message)
    }
}
