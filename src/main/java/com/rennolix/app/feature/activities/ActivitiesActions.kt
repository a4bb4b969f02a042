/*
 * Builds the top bar's action buttons for the activities screen, which show only while the city
 * picker is closed.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun RowScope.ActivitiesActions(
    onMyActivities: () -> Unit,
    onPublish: (String) -> Unit,
    state: State<ActivitiesUiState>,
    showCityPicker: MutableState<Boolean>,
) {
    if (!showCityPicker.value) {
        TextButton(onMyActivities) { Text("我的活动") }
        // The lambda is keyed on onPublish and the state holder, not on its value, so it survives
        // recompositions yet still reads the selected city code at click time.
        val onPublishClick = remember(onPublish, state) {
            { onPublish(state.value.selectedCity.code) }
        }
        TextButton(onPublishClick) { Text("发布") }
    }
}
