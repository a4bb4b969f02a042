package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Last item of the feed: spinner while a page loads, retry after an error, the empty state, or
 * "加载更多" while fewer rows than the total are loaded. The enterprise feed also offers all
 * sources for its criteria under an empty or fully loaded list.
 */
@Composable
internal fun LazyItemScope.IndustryFeedFooterContent(
    retry: MutableIntState,
    loading: MutableState<Boolean>,
    page: MutableIntState,
    error: MutableState<String?>,
    rows: MutableState<List<IndustryItem>>,
    selectedIndustry: String,
    selectedSection: String,
    enterpriseOnly: Boolean,
    followingOnly: Boolean,
    onAllSources: (IndustryBrowseFilter) -> Unit,
    criteria: IndustryBrowseFilter,
    hasFilters: Boolean,
    filter: MutableState<IndustryBrowseFilter>,
    onCommit: (IndustryBrowseFilter) -> Unit,
    catalog: MutableState<IndustryCatalog?>,
    total: MutableState<Long>,
) {
    val message = error.value
    when {
        loading.value -> Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = ProjectInk)
        }
        message != null -> Retry(message) { retry.intValue += 1 }
        rows.value.isEmpty() -> Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Without a catalog the industry label is left out.
            val industryLabel = catalog.value?.label(selectedIndustry).orEmpty()
            val scopeHint = when (selectedSection) {
                "PROJECT" -> "项目"
                "COOPERATION" -> "合作"
                else -> "项目或合作"
            }
            val subtitle = when {
                enterpriseOnly -> listOf(industryLabel, "暂无匹配的大企$scopeHint").filter(String::isNotEmpty).joinToString(" · ")
                followingOnly -> "当前筛选下还没有已关注的内容"
                else -> "暂无匹配内容"
            }
            Text(subtitle, color = browseMuted)
            if (enterpriseOnly) {
                // Hands on the committed criteria, not the local filter.
                TextButton(onClick = { onAllSources(criteria) }) { with(IndustrySourceLabel(selectedIndustry)) { Content() } }
            } else if (hasFilters || selectedIndustry.isNotEmpty()) {
                TextButton(onClick = { applyFilter(enterpriseOnly, onCommit, filter, IndustryBrowseFilter(selectedSection)) }) {
                    Text("清空筛选")
                }
            }
        }
        rows.value.size < total.value -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Setting loading first swaps the button for the spinner until the next page is in.
            TextButton(onClick = {
                loading.value = true
                page.intValue += 1
            }) { Text("加载更多") }
        }
        enterpriseOnly -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            TextButton(onClick = { onAllSources(criteria) }) { with(IndustrySourceLabel(selectedIndustry)) { Content() } }
        }
    }
}
