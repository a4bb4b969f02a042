package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.network.ActivitySubmission

/**
 * Ids must be unique across all pages, since duplicate keys make LazyColumn throw.
 */
@Composable internal fun ActivityRecordsContent(modifier: Modifier, viewModel: ActivityRecordsViewModel, state: State<ActivityRecordsState>, onOpen: (String) -> Unit, onEdit: (String, String) -> Unit, confirmation: MutableState<ActivitySubmission?>) = LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
    item { Header(viewModel, state) }
    items(state.value.records, key = { it.id }) { record -> Item(record, onOpen, onEdit, state, confirmation) }
    // The empty row appears only once loading ends without an error, so a failed or pending fetch
    // never reads as no records.
    if (state.value.loading) item { Loading() } else if (state.value.records.isEmpty() && state.value.error == null) item { Empty() }
    if (state.value.hasMore) item { LoadMore(viewModel, state) }
}
