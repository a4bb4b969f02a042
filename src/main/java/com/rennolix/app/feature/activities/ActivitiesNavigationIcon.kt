/*
 * Chooses the top bar's leading icon: a drawer menu when a drawer callback exists and the city
 * picker is closed, otherwise a back arrow.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ActivitiesNavigationIcon(
    onOpenDrawer: (() -> Unit)?,
    showCityPicker: MutableState<Boolean>,
    onBack: () -> Unit,
) {
    // With a drawer callback but the picker open, the back arrow shows instead, so the picker can
    // still be dismissed from here.
    if (onOpenDrawer != null && !showCityPicker.value) {
        IconButton(onOpenDrawer) { Icon(Icons.Rounded.Menu, "更多入口") }
    } else {
        // Back closes the city picker first, otherwise leaves the screen.
        val onClick = remember(showCityPicker, onBack) {
            { if (showCityPicker.value) showCityPicker.value = false else onBack() }
        }
        IconButton(onClick) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回")
        }
    }
}
