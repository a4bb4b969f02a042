/*
 * Labels the map-point button with one text while no point is chosen and with another once
 * mapPoint is set.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MapPointButtonLabel(
    private val mapPoint: ActivityMapPoint?,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (mapPoint == null) "在地图上选点" else "调整地图标记")
    }
}
