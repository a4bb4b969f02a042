/*
 * Supplies a callback passing the selected LoginMode to the view model, remembered per instance.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LoginModeChangeHandler(viewModel: LoginViewModel): (LoginMode) -> Unit =
    remember(viewModel) { viewModel::onModeChange }
