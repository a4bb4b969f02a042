/*
 * Supplies a stable callback that cancels WeChat login, kept across recompositions per view model.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun CancelWechatLoginAction(viewModel: LoginViewModel): () -> Unit =
    remember(viewModel) { viewModel::cancelWechatLogin }
