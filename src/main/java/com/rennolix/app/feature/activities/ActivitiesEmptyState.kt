/*
 * Shows the empty-list message for the activities screen, choosing the text from the current
 * filters. On the city tab it also adds a button that publishes for the selected city.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Ink2

@Composable
internal fun ActivitiesEmptyState(
    onPublish: (String) -> Unit,
    state: State<ActivitiesUiState>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            when {
                state.value.freeOnly -> "暂无符合条件的免费活动"
                state.value.tab == ActivityTab.NEARBY -> "附近暂无活动"
                state.value.selectedCategory != null -> "${state.value.selectedCity.name}暂无该分类的活动"
                else -> "${state.value.selectedCity.name}暂无已上架活动"
            },
            color = Ink2,
            style = RennolixType.body,
        )
        // Publishing is offered only on the CITY tab, and the lambda reads the selected city code
        // when clicked.
        if (state.value.tab == ActivityTab.CITY) {
            val onPublishClick = remember(onPublish, state) {
                { onPublish(state.value.selectedCity.code) }
            }
            TextButton(onPublishClick) { Text("发布此城市活动") }
        }
    }
}
