/*
 * Supplies the view model's login function as a callback, remembered until viewModel changes.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LoginAction(viewModel: LoginViewModel): () -> Unit =
    remember(viewModel) {
        viewModel::login
    }
