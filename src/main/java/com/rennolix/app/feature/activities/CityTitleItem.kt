/*
 * Shows the current city's name as a titleMedium heading; reading state.value during composition
 * makes the item recompose whenever the publication state changes.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class CityTitleItem(
    private val state: State<ActivityPublicationState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val screen = state.value
        Text(screen.city.name, style = MaterialTheme.typography.titleMedium)
    }
}
