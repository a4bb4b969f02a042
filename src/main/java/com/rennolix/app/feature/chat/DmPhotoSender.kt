/*
 * Copies a picked image into a cache temp file on the IO dispatcher, deleting it on any failure,
 * then sends it through the view model or shows a snackbar.
 */
package com.rennolix.app.feature.chat

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun sendDmPhoto(
    chatViewModel: ChatViewModel,
    session: ChatSession,
    snackbar: SnackbarHostState,
    context: Context,
    uri: Uri,
) {
    // The cap is 10 MiB, 10,485,760 bytes, checked against the running total.
    val maxBytes = 10 * 1024 * 1024
    val file = withContext(Dispatchers.IO) {
        val out = File.createTempFile("dm-photo-", ".upload", context.cacheDir)
        var copied = 0
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(out).use { dest ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        copied += read
                        // Past the cap, require throws; the Exception catch deletes the partial
                        // file and returns null.
                        require(copied <= maxBytes)
                        dest.write(buffer, 0, read)
                    }
                }
            }
            // A null stream or an empty one leaves copied at 0, so nothing is sent.
            if (copied > 0) out else {
                out.delete()
                null
            }
        } catch (cancelled: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come before the
            // generic one for it to be rethrown.
            out.delete()
            throw cancelled
        } catch (_: Exception) {
            out.delete()
            null
        } catch (error: Throwable) {
            out.delete()
            throw error
        }
    }
    if (file != null) {
        chatViewModel.sendPhoto(session.id, file)
    } else {
        snackbar.showSnackbar("无法读取图片，请选择 10 MB 以内的图片")
    }
}
