/*
 * Builds a place's detail list in one lazy column: an optional address item, one row per activity,
 * at most one status item, and a load-more button while more pages remain. Every choice reads
 * state.value during composition, so state changes recompose the list.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rennolix.app.R

@Composable
internal fun ActivityPlaceDetailNavigatingContent(
    id: String,
    state: State<ActivityPlaceDetailState>,
    viewModel: ActivityPlaceDetailViewModel,
    uriHandler: UriHandler,
    onOpenActivity: (String) -> Unit,
    modifier: Modifier,
) {
    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The address item appears only once place is non-null.
        state.value.place?.let { place ->
            item { with(PlaceAddressItem(place, uriHandler)) { Content() } }
        }
        // publicId keys must be unique, because LazyColumn throws on duplicate keys.
        items(
            state.value.items,
            key = { it.publicId },
        ) { item ->
            ActivityRow(item) { onOpenActivity(item.publicId) }
        }
        // Loading wins over error, and the empty text needs loading false, error null and no
        // items.
        if (state.value.loading) {
            item { CircularProgressIndicator(Modifier.fillMaxWidth()) }
        } else if (state.value.error != null) {
            item { with(RetryLoadButton(viewModel, id, state)) { Content() } }
        } else if (state.value.items.isEmpty()) {
            item { Text(stringResource(R.string.activity_place_detail_empty)) }
        }
        // This is checked apart from the branch above, so it can show beside the spinner or the
        // retry button.
        if (state.value.hasMore) {
            item { with(LoadRetryButton(viewModel, id, state)) { Content() } }
        }
    }
}
