/*
 * Renders one entry of items as a full-width clickable card inside a lazy list: the list calls
 * invoke with its item scope and a row index, and tapping the card hands that category to
 * onSelect. The card shows the name, a line about acceptance clauses, and a compliance note when
 * one exists.
 */
package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.network.Category

// Card for one category in the category selection list.
class CategoryStepItemContent(
    val items: List<Category>,
    val onSelect: (Category) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be a valid position in items, or the lookup throws.
        val category: Category = items[index]
        val colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
        // The click lambda captures this row's category, so onSelect receives the item this card
        // displays.
        Card(
            onClick = { onSelect(category) },
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            colors = colors
        ) {
            Column(
                modifier = Modifier.padding(Spacing.M)
            ) {
                Text(
                    text = category.name,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                // A missing template or missing acceptanceItems counts as zero: three items give
                // 3, no template gives 0.
                val acceptanceItemsSize: Int = category.template?.acceptanceItems?.size ?: 0
                // Any positive count shows how many reference acceptance clauses can be chosen;
                // zero shows text inviting self-written clauses.
                Text(
                    text = if (acceptanceItemsSize > 0) "可选用 $acceptanceItemsSize 条参考验收条款" else "可自拟验收条款",
                    color = ink2,
                    style = MaterialTheme.typography.bodySmall
                )
                val complianceHint: String? = category.complianceHint
                // The compliance line is added only when the hint is non-null.
                if (complianceHint != null) {
                    Text(
                        text = "合规提示：" + complianceHint,
                        color = ink2,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
