/*
 * Shows the feed's total with a unit word, hidden while loading or when an error is set.
 */
package com.rennolix.app.feature.industry

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun IndustryFeedTotalLabel(selectedSection: String, loading: MutableState<Boolean>, error: MutableState<String?>, total: MutableState<Long>) {
    if (!loading.value && error.value == null) {
        // PROJECT uses 项, EVENT uses 场, and any other section uses 条. For example, a total of 12
        // in EVENT reads "12 场".
        Text("${total.value} ${if (selectedSection == "PROJECT") "项" else if (selectedSection == "EVENT") "场" else "条"}", color = browseMuted, style = MaterialTheme.typography.labelMedium)
    }
}
