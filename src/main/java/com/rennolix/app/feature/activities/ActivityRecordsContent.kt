/*
 * Builds the activity records screen as a lazy column with 10dp spacing, read from one state
 * snapshot. Rows come in a fixed order: a retry row, the record items, then a spinner or an empty
 * message, and last a load-more footer while more pages remain. The view model, the confirmation
 * holder and the open and edit callbacks are passed on to the row helpers.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.network.ActivitySubmission

@Composable internal fun ActivityRecordsContent(modifier: Modifier, viewModel: ActivityRecordsViewModel, state: State<ActivityRecordsState>, onOpen: (String) -> Unit, onEdit: (String, String) -> Unit, confirmation: MutableState<ActivitySubmission?>) = LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
    item { ActivityRecordsRetryItem(viewModel, state) }
    activityRecordItems(state.value.records, state, confirmation, onOpen, onEdit)
    // The empty message needs three conditions at once: not loading, no records and no error, so a
    // failed load shows no empty text.
    if (state.value.loading) item { Loading() } else if (state.value.records.isEmpty() && state.value.error == null) item { Empty() }
    // This check is separate from the loading branch, so the footer can show alongside the
    // spinner.
    if (state.value.hasMore) activityRecordsLoadMore(viewModel, state)
}

@Composable
private fun Loading() {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
private fun Empty() {
    Text("还没有发布过活动", Modifier.fillMaxWidth().padding(vertical = 24.dp), style = MaterialTheme.typography.bodyMedium)
}
