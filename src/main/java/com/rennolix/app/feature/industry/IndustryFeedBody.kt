/*
 * Renders a paged industry feed as a lazy list of cards followed by a single status row. The
 * per-query state (rows, page, total, loading, error) is remembered against section,
 * selectedIndustry and criteria, so a change to any of them starts again from an empty page 0.
 * Filter edits go through applyFilter, which records the filter locally and then reports it
 * through onCommit. Paging works by setting loading and advancing page.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.IndustryFeedContent(
    section: String,
    selectedIndustry: String,
    selectedSection: String,
    enterpriseOnly: Boolean,
    followingOnly: Boolean,
    onAllSources: ((IndustryBrowseFilter) -> Unit)? = null,
    criteria: IndustryBrowseFilter,
    hasFilters: Boolean,
    onCommit: (IndustryBrowseFilter) -> Unit,
) {
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    // Because the remember keys are section, selectedIndustry and criteria, changing any one of
    // them discards the loaded rows.
    var rows by remember(section, selectedIndustry, criteria) { mutableStateOf<List<IndustryItem>>(emptyList()) }
    var page by remember(section, selectedIndustry, criteria) { mutableIntStateOf(0) }
    var total by remember(section, selectedIndustry, criteria) { mutableStateOf(0L) }
    var loading by remember(section, selectedIndustry, criteria) { mutableStateOf(false) }
    var error by remember(section, selectedIndustry, criteria) { mutableStateOf<String?>(null) }
    // The retry and catalog values take no remember keys, so they keep their values across filter
    // and section changes.
    var retry by remember { mutableIntStateOf(0) }
    var catalog by remember { mutableStateOf<IndustryCatalog?>(null) }
    // The local filter is reset to the caller's criteria whenever criteria changes.
    var filter by remember(criteria) { mutableStateOf(criteria) }

    // The filter is set locally before onCommit runs, so the local filter already holds the new
    // value when the caller receives it.
    fun applyFilter(next: IndustryBrowseFilter) {
        filter = next
        onCommit(next)
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 11.dp, top = 2.dp, end = 11.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        state = listState,
    ) {
        // Compose requires lazy keys to be unique, so two rows with the same id would break the
        // list.
        items(
            rows,
            key = { row -> "industry-${row.id}" },
        ) { row ->
            IndustryFeedCard(item = row)
        }
        // Trailing status row: spinner, retry, empty state or "load more"
        item {
            // Only one state is shown, in this priority: loading, then error, then empty, then
            // load more.
            if (loading) {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = ProjectInk)
                }
            } else if (error != null) {
                // The error value is a delegated var and cannot be smart-cast, so the elvis
                // supplies a non-null String.
                Retry(error ?: "") { retry += 1 }
            } else if (rows.isEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // While catalog is still null, the label is empty.
                    val industryLabel = catalog?.label(selectedIndustry) ?: ""
                    val scopeHint = when (selectedSection) {
                        "PROJECT" -> "项目"
                        "COOPERATION" -> "合作"
                        else -> "项目或合作"
                    }
                    val subtitle = when {
                        // Empty parts are filtered out before joining, so an empty industryLabel
                        // produces only the message and no leading " · " separator.
                        enterpriseOnly -> listOf(industryLabel, "暂无匹配的大企${scopeHint}").filter(String::isNotEmpty).joinToString(" · ")
                        followingOnly -> "当前筛选下还没有已关注的内容"
                        else -> "暂无匹配内容"
                    }
                    Text(
                        subtitle,
                        color = browseMuted,
                    )
                    // This branch passes the original criteria rather than the local filter. It is
                    // shown only in enterprise mode when the caller provides a handler.
                    if (enterpriseOnly && onAllSources != null) {
                        TextButton(onClick = { onAllSources(criteria) }) {
                            Text("$selectedIndustry 全部内容，含更多筛选")
                        }
                    } else if (hasFilters || selectedIndustry.isNotEmpty()) {
                        // Clearing keeps only selectedSection and drops all other filter fields.
                        TextButton(
                            onClick = {
                                applyFilter(IndustryBrowseFilter(selectedSection))
                            },
                        ) { Text("清空筛选") }
                    }
                }
            } else if (rows.size < total) {
                // This button appears only while fewer rows are loaded than the reported total.
                // For example, with 20 rows and a total of 45, a tap sets loading and advances
                // page, so the spinner replaces this button.
                TextButton(
                    onClick = {
                        loading = true
                        page += 1
                    },
                ) { Text("加载更多") }
            }
        }
    }
}
