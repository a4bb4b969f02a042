/*
 * Wraps IndustryBrowseHeading as a lazy-list item and puts a total label in its trailing content.
 * The loading, error and total states are handed on as state objects without being read here, so
 * only the label reads them.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class IndustryHeadingItem(
    private val sectionTitle: String,
    private val selectedSection: String,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val total: MutableState<Long>,
) {
    @Composable
fun LazyItemScope.Content() {
        IndustryBrowseHeading(title = sectionTitle) {
            IndustryFeedTotalLabel(selectedSection, loading, error, total)
        }
    }
}
