/*
 * Renders the activities screen from one ActivitiesUiState snapshot and sends each user action to
 * ActivitiesViewModel or to the caller's callbacks. While showCityPicker is true, the city picker
 * replaces the whole screen. Otherwise a column stacks the tab picker, the city and free-only row,
 * the category and sport-tag rows, the location status, and then exactly one body: a spinner, an
 * error, nothing, an empty state or the activity list. showCityPicker is shared state: the city
 * button sets it, and picking a city clears it after calling selectCity.
 */
package com.rennolix.app.feature.activities

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.warmInk2

@Composable
internal fun ActivitiesScreenContent(
    padding: PaddingValues,
    activitiesViewModel: ActivitiesViewModel,
    uiState: ActivitiesUiState,
    showCityPicker: MutableState<Boolean>,
    filters: SelectableChipColors,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    onOpenActivity: (String) -> Unit,
    onPublish: (String) -> Unit,
) {
    // The early return means none of the list UI composes while the picker is open, and the picker
    // gets the full padded area.
    if (showCityPicker.value) {
        ActivityCityPicker(
            state = uiState,
            onSelect = { code ->
                activitiesViewModel.selectCity(code)
                showCityPicker.value = false
            },
            onRetry = activitiesViewModel::loadCityCatalog,
            modifier = Modifier.padding(padding).imePadding()
        )
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // selectTab is called only when the tapped tab differs from the current one, so tapping
        // the selected tab does nothing.
        ActivityTabPicker(tab = uiState.tab, onSelect = {
            if (uiState.tab != it) activitiesViewModel.selectTab(it)
        })
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.L),
            horizontalArrangement = Arrangement.spacedBy(Spacing.S),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The city button exists only on the CITY tab. Its weight(1f) takes the spare width
            // and pushes the free-only chip to the row's end. On NEARBY the chip sits alone at the
            // start.
            if (uiState.tab == ActivityTab.CITY) Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // CityButtonLabel returns a function, which is invoked here with the button's
                // RowScope as receiver.
                TextButton(onClick = { showCityPicker.value = true }) { CityButtonLabel(uiState.selectedCity, uiState)(this) }
            }
            FilterChip(selected = uiState.freeOnly, onClick = activitiesViewModel::toggleFreeOnly, label = { Text("只看免费") }, colors = filters)
        }
        // This row shows only on the CITY tab with at least one category. CityHeader comes first,
        // then one chip per category keyed by its code, so codes must be unique within the list.
        if (uiState.tab == ActivityTab.CITY && uiState.categories.isNotEmpty()) LazyRow(contentPadding = PaddingValues(horizontal = Spacing.L), horizontalArrangement = Arrangement.spacedBy(Spacing.S)) {
            item { CityHeader(activitiesViewModel, filters, uiState) }
            items(uiState.categories, key = { it.code }) { category -> CategoryChip(category, activitiesViewModel, filters, uiState) }
        }
        // Sport tags appear only when the selected category is one of activitySportsCategories.
        if (uiState.tab == ActivityTab.CITY && uiState.selectedCategory in activitySportsCategories) LazyRow(contentPadding = PaddingValues(horizontal = Spacing.L), horizontalArrangement = Arrangement.spacedBy(Spacing.S)) {
            items(activitySportTags) { tag -> SportTagChip(tag, activitiesViewModel, filters, uiState) }
        }
        // The degrade bar shows on either tab. One action calls retryLocation. The other asks for
        // fine and coarse location through permissionLauncher, whose result handling belongs to
        // the caller.
        if (uiState.nearbyDegraded) NearbyDegradeBar(uiState, activitiesViewModel::retryLocation) { permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) }
        if (uiState.tab == ActivityTab.NEARBY) {
            // The safe cast picks Ready, which shows the label and a relocate button. Requesting
            // shows a waiting text, and any other state shows nothing here.
            val ready = uiState.location as? ActivityLocationState.Ready
            if (ready != null) {
                Row(Modifier.fillMaxWidth().padding(horizontal = Spacing.L), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.LocationOn, null, Modifier.size(17.dp), tint = ink2)
                    Text("当前位置 \u00B7 ${ready.label}", Modifier.weight(1f).padding(start = 5.dp), color = ink2, fontSize = 13.sp)
                    TextButton(onClick = activitiesViewModel::retryLocation) { Text("重新定位") }
                }
            } else if (uiState.location == ActivityLocationState.Requesting) Text("正在获取当前位置\u2026", Modifier.padding(horizontal = Spacing.L), color = ink2)
        }
        // Branch order decides the body. Loading wins over everything. An error shows only when
        // there are no items, so an error with 5 loaded items still shows the list. A degraded
        // location shows no body, since the bar above covers it.
        if (uiState.loading) Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        else if (uiState.error != null && uiState.items.isEmpty()) BoxStatus { errorStatusContent(activitiesViewModel, uiState) }
        else if (uiState.nearbyDegraded) Unit
        else if (uiState.items.isEmpty()) BoxStatus { ActivitiesEmptyState(onPublish, rememberUpdatedState(uiState)) }
        else {
            Row(Modifier.fillMaxWidth().padding(horizontal = Spacing.L), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // With hasMore set, a prefix marks the count as loaded so far (for example 20 of
                // more pages). Otherwise it reads as the plain total.
                Text((if (uiState.hasMore) "已加载 " else "") + uiState.items.size + " 场活动", color = warmInk2, style = RennolixType.caption)
                Text(if (uiState.tab == ActivityTab.NEARBY) "附近优先" else "城市推荐", color = warmInk2, style = RennolixType.caption)
            }
            LazyColumn(contentPadding = PaddingValues(horizontal = Spacing.L, vertical = Spacing.S), verticalArrangement = Arrangement.spacedBy(Spacing.S)) {
                // Rows are keyed by publicId, which must be unique, and the same id is passed to
                // onOpenActivity.
                items(uiState.items, key = { it.publicId }) { item -> ActivityRow(item) { onOpenActivity(item.publicId) } }
                // The load-more footer is added only while hasMore is true and uses a constant
                // key.
                if (uiState.hasMore) item("load-more") { LoadMore(activitiesViewModel, uiState) }
            }
        }
    }
}
