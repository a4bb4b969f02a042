/*
 * Renders a load error through PublicationError followed by a retry button.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Suppress("ktlint:standard:function-naming")
internal class RetryLoadButton(
    private val viewModel: ActivityPlaceDetailViewModel,
    private val id: String,
    private val state: State<ActivityPlaceDetailState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        PublicationError(state.value.error)
        // Unlike LoadRetryButton, this calls load without the second argument and stays enabled
        // whatever the loading flag is.
        TextButton(onClick = { viewModel.load(id) }) { Text("重试加载") }
    }
}
