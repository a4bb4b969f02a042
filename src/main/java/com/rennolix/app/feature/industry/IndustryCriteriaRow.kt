/*
 * Draws a full-width lazy-list row that pairs the muted criteria text with a button resetting part
 * of the shared browse filter. The caller owns the filter MutableState. On click, the row reads
 * the current value, builds a replacement, and passes it with enterpriseOnly and onCommit to
 * applyFilter.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class IndustryCriteriaRow(
    private val criteriaText: String,
    private val filter: MutableState<IndustryBrowseFilter>,
    private val enterpriseOnly: Boolean,
    private val onCommit: (IndustryBrowseFilter) -> Unit,
) {
    @Composable
fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width the button leaves, so the button keeps its
            // natural size at the row's end.
            Text(
                text = criteriaText,
                modifier = Modifier.weight(1f),
                color = browseMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(
                onClick = {
                    // Keeps the first two fields, clears both date inputs and resets the flag.
                    val f = filter.value.let {
                        // component1 and component2 are positional, so this depends on the
                        // constructor order of IndustryBrowseFilter. The values are read at click
                        // time, not during composition.
                        IndustryBrowseFilter(it.component1(), it.component2(), "", "", false)
                    }
                    applyFilter(enterpriseOnly, onCommit, filter, f)
                },
            ) {
                Text("清日期")
            }
        }
    }
}
