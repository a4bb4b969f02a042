/*
 * Supplies the ChatViewModel scoped to the activity's store, so every composable in the same
 * activity gets one shared instance. It also connects that instance to the Hilt chat entry point.
 */
package com.rennolix.app.feature.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rennolix.app.core.activityViewModelStoreOwner
import dagger.hilt.android.EntryPointAccessors

@Composable
fun rememberChatViewModel(): ChatViewModel {
    val owner = activityViewModelStoreOwner()
    val viewModel = viewModel<ChatViewModel>(
        viewModelStoreOwner = owner,
        extras = if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        },
    )
    val context = LocalContext.current.applicationContext
    // The effect is keyed on the instance, so recomposing with the same view model does not run
    // connect again.
    LaunchedEffect(viewModel) {
        // Skip wiring when the chat entry point cannot be resolved.
        val entryPoint = runCatching {
            // If the lookup throws, connect is skipped and the view model is returned unconnected.
            EntryPointAccessors.fromApplication(context, ChatGraphEntryPoint::class.java)
        }.getOrNull() ?: return@LaunchedEffect
        viewModel.connect(entryPoint)
    }
    return viewModel
}
