/*
 * Draws a city button's label. The city name takes the row's spare width, and a marker follows it
 * only when the city's code equals the selected city's code in the UI state.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.network.ActivityCity

internal class CityButtonLabel(
    private val city: ActivityCity,
    private val state: ActivitiesUiState,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Entering the RowScope is what makes Modifier.weight available to the name text.
        with(scope) {
            Text(city.name, modifier = Modifier.weight(1f))
            // Marks the currently selected city.
            if (city.code == state.selectedCity.code) {
                Text("当前", color = ink2)
            }
        }
    }
}
