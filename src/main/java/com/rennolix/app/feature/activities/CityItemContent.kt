/*
 * Renders one city in a lazy list as a full-width text button. A click hands the city's code to
 * onSelect through CitySelectAction, and the label marks the selected city.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rennolix.app.core.network.ActivityCity

internal class CityItemContent(
    private val items: List<ActivityCity>,
    private val onSelect: (String) -> Unit,
    private val state: ActivitiesUiState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val city = items[index]
        TextButton(
            onClick = CitySelectAction(onSelect, city),
            modifier = Modifier.fillMaxWidth(),
            content = { CityButtonLabel(city, state)(this) },
        )
    }
}
