/*
 * Draws one read-only feed row as a white rounded card. Its two muted lines are built from
 * optional fields, and a line that ends up empty is left out.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** 只读的资讯行：栏目与阶段、标题、发布方与地区、摘要。 */
@Composable
internal fun IndustryFeedCard(item: IndustryItem) {
    Surface(shape = RoundedCornerShape(12.dp), color = Color.White, contentColor = ProjectInk, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // The section title and stage are joined with · after nulls and blanks are dropped.
            // distinct shows the text once when both parts give the same string.
            val rubric = listOfNotNull(browseTitles[item.section], industryStage(item.stage))
                .filter(String::isNotBlank)
                .distinct()
                .joinToString(" · ")
            if (rubric.isNotEmpty()) Text(rubric, color = browseMuted, style = MaterialTheme.typography.labelMedium)
            Text(item.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Shows the publisher, region and formatted publish date, skipping null or blank
            // parts. There is no distinct here, so equal publisher and region texts both appear.
            val meta = listOfNotNull(item.organization, item.region, industryDate(item.publishedAt))
                .filter(String::isNotBlank)
                .joinToString(" · ")
            if (meta.isNotEmpty()) Text(meta, color = browseMuted, style = MaterialTheme.typography.bodySmall)
            // A blank summary is skipped like a missing one; a longer one is cut to three lines
            // with an ellipsis.
            item.summary?.takeIf(String::isNotBlank)?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
