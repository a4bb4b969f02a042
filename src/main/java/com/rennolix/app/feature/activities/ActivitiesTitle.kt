/*
 * Picks the bar title. The picker check comes first, and when mainTab is false the title stays
 * fixed whatever tab is selected.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ActivitiesTitle(
    mainTab: Boolean,
    showCityPicker: MutableState<Boolean>,
    state: State<ActivitiesUiState>,
) {
    Text(
        when {
            showCityPicker.value -> "选择活动城市"
            !mainTab -> "同城活动"
            state.value.tab == ActivityTab.NEARBY -> "附近活动"
            else -> "全市活动"
        },
        fontWeight = FontWeight.Bold,
    )
}
