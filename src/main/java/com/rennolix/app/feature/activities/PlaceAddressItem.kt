/*
 * Renders a place's address text, an optional button that opens a map in the browser, and the
 * heading for the recent-activities section below it.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.UriHandler
import com.rennolix.app.core.network.ActivityPlace

@Suppress("ktlint:standard:function-naming")
internal class PlaceAddressItem(
    private val place: ActivityPlace,
    private val uriHandler: UriHandler,
) {
    @Composable
    fun LazyItemScope.Content() {
        Text(place.addressText)
        // The button appears only when a destination can be built from the address and
        // coordinates; a null result leaves just the address text.
        ActivityMapDestination.from(
            address = place.addressText,
            lat = place.lat,
            lng = place.lng,
        )?.let { destination ->
            TextButton(
                onClick = {
                    // Failures to open the map are ignored.
                    runCatching { uriHandler.openUri(destination.webUri.toString()) }
                },
            ) { Text("打开地图") }
        }
        // This heading is shown whether or not the map button is.
        Text("近期活动", style = MaterialTheme.typography.titleMedium)
    }
}
