/*
 * Draws the 19dp eye icon for the password field from UiState.passwordVisible, tinted warmInk2;
 * the icon and its spoken label name what a tap would do rather than the current state.
 */
package com.rennolix.app.feature.login

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.warmInk2

/**
 * 密码框的显隐切换小图标。
 */
@Composable
internal fun PasswordVisibilityIcon(state: LoginViewModel.UiState) {
    // Both arguments switch on the same flag, e.g. passwordVisible = true gives VisibilityOff with
    // the label 隐藏密码.
    Icon(
        if (state.passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = if (state.passwordVisible) "隐藏密码" else "显示密码",
        modifier = Modifier.size(19.dp),
        tint = warmInk2,
    )
}
