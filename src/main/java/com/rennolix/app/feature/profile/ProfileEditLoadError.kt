/*
 * Shows a fixed load-failure heading, the given error in the Ink2 colour, and a retry button that
 * calls onRetry. It needs a ColumnScope.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import com.rennolix.app.core.designsystem.Ink2

@Composable
internal fun ColumnScope.ProfileEditLoadError(
    error: String,
    onRetry: () -> Unit,
) {
    Text(text = "个人信息加载失败")
    Text(text = error, color = Ink2)
    TextButton(onClick = onRetry) {
        Text("重试")
    }
}
