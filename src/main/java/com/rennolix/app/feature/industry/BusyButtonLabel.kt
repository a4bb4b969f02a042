/*
 * Renders the save button's label from a shared busy flag.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.BusyButtonLabel(busy: MutableState<Boolean>) {
    // Reading busy.value here makes the label recompose whenever the flag changes.
    Text(if (busy.value) "正在保存" else "保存订阅")
}
