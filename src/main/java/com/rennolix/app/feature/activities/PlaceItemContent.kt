/*
 * Draws the place at a given index as a full-width text button whose content comes from
 * ActivityPlaceButtonContent; clicking it passes that place to onChoosePlace.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rennolix.app.core.network.ActivityPlace

private class PlaceItemContent(
    private val items: List<ActivityPlace>,
    private val onChoosePlace: (ActivityPlace) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The click lambda captures this value, so onChoosePlace receives the same place the
        // button shows.
        val place = items[index]
        TextButton(
            onClick = { onChoosePlace(place) },
            modifier = Modifier.fillMaxWidth(),
            content = { ActivityPlaceButtonContent(place = place) },
        )
    }
}
