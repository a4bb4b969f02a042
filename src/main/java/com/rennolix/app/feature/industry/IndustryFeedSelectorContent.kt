/*
 * Fills a row with the feed's industry selector: the selected industry's label, then a down-arrow
 * icon.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.IndustryFeedSelectorContent(selectedIndustry: String, catalog: MutableState<IndustryCatalog?>) {
    // The fallback applies when the catalog is not loaded or the label is blank. An empty id shows
    // "全部行业", and any other id shows "已选行业".
    val currentLabel = catalog.value?.label(selectedIndustry)?.takeIf { it.isNotBlank() }
        ?: if (selectedIndustry.isEmpty()) "全部行业" else "已选行业"
    // With weight(1f, fill = false), the label takes only the width it needs but can shrink to one
    // ellipsized line, so the icon keeps its room.
    Text(
        currentLabel,
        color = ProjectInk,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.weight(1f, fill = false)
    )
    // The icon is fixed at 18dp and uses the same ProjectInk tint as the label.
    Icon(
        Icons.Outlined.KeyboardArrowDown,
        contentDescription = "切换行业",
        tint = ProjectInk,
        modifier = Modifier.size(18.dp)
    )
}
