/*
 * Binds scope, model, session, snackbar state and context once, so the object can be called with
 * just a picked nullable Uri and forwards it to handlePickedUri.
 */
package com.rennolix.app.feature.chat

internal class PickedUriHandler(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val model: ChatViewModel,
    private val session: ChatSession,
    private val state: androidx.compose.material3.SnackbarHostState,
    private val context: android.content.Context,
) : (android.net.Uri?) -> Unit {
    override fun invoke(uri: android.net.Uri?) =
        handlePickedUri(scope, model, session, state, context, uri)
}
