/*
 * Supplies a stable callback that cancels phone binding, kept across recompositions per view
 * model.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun CancelPhoneBindingAction(viewModel: LoginViewModel): () -> Unit =
    remember(viewModel) { viewModel::cancelPhoneBinding }
