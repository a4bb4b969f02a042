/*
 * Matches the block type of launch, so it can start a coroutine that shows the captured message
 * and stays suspended until that snackbar is dismissed.
 */
package com.rennolix.app.feature.agent

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/** Shows [message] in a snackbar. */
private class ShowMessageSnackbarLambda(private val snackbar: SnackbarHostState, private val message: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(it: CoroutineScope) {
        snackbar.showSnackbar(message = message)
    }
}
