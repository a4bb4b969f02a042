/*
 * Renders a reload button for a place detail list item that calls the view model's load with the
 * id and true.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Suppress("ktlint:standard:function-naming")
internal class LoadRetryButton(
    private val viewModel: ActivityPlaceDetailViewModel,
    private val id: String,
    private val state: State<ActivityPlaceDetailState>,
) {
    /**
     * Reading state.value here makes the button recompose when loading changes, so it is disabled
     * only while a load runs.
     */
    @Composable
    fun LazyItemScope.Content() {
        TextButton(
            onClick = { viewModel.load(id, true) },
            enabled = !state.value.loading,
        ) { Text("重新加载") }
    }
}
