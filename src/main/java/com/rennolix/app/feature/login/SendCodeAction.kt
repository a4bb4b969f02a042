/*
 * Supplies the view model's sendCode function as a stable, remembered callback.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun SendCodeAction(viewModel: LoginViewModel): () -> Unit =
    remember(viewModel) { viewModel::sendCode }
