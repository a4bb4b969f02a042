/*
 * Shows a retry button that calls the view model's load and is disabled while loading, followed by
 * the current error through PublicationError.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rennolix.app.R

@Composable
internal fun ActivityRecordsRetryItem(viewModel: ActivityRecordsViewModel, state: State<ActivityRecordsState>) {
    // Remembering the lambda per viewModel keeps one click handler across recompositions.
    TextButton(
        onClick = remember(viewModel) { { viewModel.load() } },
        enabled = !state.value.loading,
    ) {
        Text(stringResource(R.string.retry))
    }
    PublicationError(state.value.error)
}
