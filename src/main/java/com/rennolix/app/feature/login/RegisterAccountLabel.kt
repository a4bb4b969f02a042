/*
 * Row-scoped text for the register button whose colour follows UiState.canLogin: warmOrangeDeep
 * when true, warmInk3 otherwise.
 */
package com.rennolix.app.feature.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rennolix.app.core.designsystem.warmInk3
import com.rennolix.app.core.designsystem.warmOrangeDeep

/** “注册账号”按钮文案：随 canLogin 变色。 */
@Composable
internal fun RowScope.RegisterAccountLabel(state: State<LoginViewModel.UiState>) {
    // Reading state.value here ties recomposition on canLogin changes to this label's scope.
    Text(
        "注册账号",
        color = if (state.value.canLogin) warmOrangeDeep else warmInk3,
    )
}
