package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** 同意条款勾选变更回调，委托给 [LoginViewModel.onAgreedChange]。 */
@Composable
internal fun AgreedChangeHandler(viewModel: LoginViewModel): (Boolean) -> Unit =
    remember(viewModel) { viewModel::onAgreedChange }
