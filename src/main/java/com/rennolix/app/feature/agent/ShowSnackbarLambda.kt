/*
 * Shows whatever string it receives as a snackbar, suspending until that snackbar is dismissed.
 */
package com.rennolix.app.feature.agent

import androidx.compose.material3.SnackbarHostState

private class ShowSnackbarLambda(private val snackbar: SnackbarHostState) : suspend (String) -> Unit {
    override suspend fun invoke(it: String) {
        snackbar.showSnackbar(it)
    }
}
