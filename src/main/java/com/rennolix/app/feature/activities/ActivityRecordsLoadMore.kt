/*
 * Provides the edit button used on each record card and a trailing list item that calls
 * viewModel.load(true).
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rennolix.app.core.network.ActivitySubmission

/**
 * The city code is passed before the submission id, in the same order as the onEdit parameters.
 */
@Composable
internal fun ActivityRecordsEditAction(
    state: ActivityRecordsState,
    submission: ActivitySubmission,
    onEdit: (String, String) -> Unit,
) { TextButton({ onEdit(submission.cityCode, submission.id) }, enabled = state.withdrawing == null) { Text("编辑") } }

internal fun LazyListScope.activityRecordsLoadMore(
    viewModel: ActivityRecordsViewModel,
    state: State<ActivityRecordsState>,
) {
    // The button is disabled while state.value.loading is true, so taps cannot start another load
    // during one in progress.
    item {
        TextButton({ viewModel.load(true) }, enabled = !state.value.loading) { Text("加载更多") }
    }
}
