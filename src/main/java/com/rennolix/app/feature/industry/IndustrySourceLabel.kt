/*
 * Shows Row text whose wording depends only on whether selectedIndustry is empty: an empty value
 * picks the first string, and any other value picks the second.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class IndustrySourceLabel(
    private val selectedIndustry: String,
) {
    @Composable
fun RowScope.Content() {
        Text(
            text = if (selectedIndustry.isEmpty()) "查看全部来源" else "查看该行业全部来源",
            color = ProjectInk,
        )
    }
}
