/*
 * Renders an item's action label as text, falling back to a fixed default when the label is null
 * or blank.
 */
package com.rennolix.app.feature.industry

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class IndustryActionLabel(private val item: IndustryItem) {
    @Composable
    operator fun invoke() {
        Text(
            item.actionLabel?.takeIf { it.isNotBlank() } ?: "前往官方入口",
        )
    }
}
