package com.rennolix.app.feature.chat

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Photo picker result: a dismissed picker (null) does nothing; a picked image is sent as a photo. */
internal fun handlePickedUri(
    scope: CoroutineScope,
    model: ChatViewModel,
    session: ChatSession,
    snackbar: SnackbarHostState,
    context: Context,
    uri: Uri?,
) {
    if (uri == null) return
    scope.launch { sendDmPhoto(model, session, snackbar, context, uri) }
}
