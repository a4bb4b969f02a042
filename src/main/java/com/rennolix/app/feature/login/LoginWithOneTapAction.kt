/*
 * Supplies the one-tap login function as a callback, remembered until the view model changes.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LoginWithOneTapAction(viewModel: LoginViewModel): () -> Unit =
    remember(viewModel) { viewModel::loginWithOneTap }
