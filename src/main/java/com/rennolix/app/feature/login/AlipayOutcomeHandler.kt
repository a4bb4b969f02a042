/*
 * Gives composables a callback that forwards each AlipayAuthOutcome to the view model, remembered
 * per view model.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun AlipayOutcomeHandler(viewModel: LoginViewModel): (AlipayAuthOutcome) -> Unit =
    remember(viewModel) { viewModel::onAlipayAuthOutcome }
