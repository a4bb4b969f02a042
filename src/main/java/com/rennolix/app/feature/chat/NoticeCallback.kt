/*
 * Wraps a scope and a snackbar host as a (String) -> Unit callback that forwards each message to
 * showNotice.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class NoticeCallback(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : (String) -> Unit {
    override fun invoke(e: String) = showNotice(scope, snackbar, e)
}
