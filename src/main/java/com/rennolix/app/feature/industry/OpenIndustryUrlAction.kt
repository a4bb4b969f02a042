/*
 * Packages an open-URL click as a no-argument function. openIndustryUrl returns a message or null.
 * A non-null message is shown as a snackbar in a new coroutine on scope, because showSnackbar
 * suspends.
 */
package com.rennolix.app.feature.industry

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenIndustryUrlAction(
    private val context: Context,
    private val uri: Uri,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : Function0<Unit> {
    override fun invoke() {
        openIndustryUrl(context, uri)?.let { msg ->
            scope.launch {
                snackbar.showSnackbar(msg)
            }
        }
    }
}
