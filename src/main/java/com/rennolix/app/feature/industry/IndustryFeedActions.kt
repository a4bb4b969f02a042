/*
 * Chooses the feed's one top-bar button: a text button that passes the current filter on, or a
 * settings icon that opens preferences.
 */
package com.rennolix.app.feature.industry

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable internal fun IndustryFeedActions(enterpriseOnly: Boolean, onAllSources: ((IndustryBrowseFilter) -> Unit)?, criteria: IndustryBrowseFilter, onPreferences: () -> Unit) {
    // The text button needs enterpriseOnly and a non-null handler; remember rebuilds its click
    // lambda only when the handler or the filter changes.
    if (enterpriseOnly && onAllSources != null) TextButton(onClick = remember(onAllSources, criteria) { { onAllSources(criteria) } }, content = { Text("全部来源") }) else TextButton(onClick = onPreferences, content = { Icon(Icons.Default.Settings, "偏好设置") })
}
