/*
 * Renders the body of an industry feed screen: a selector row and section tabs on top, with a
 * scrolling feed filling the rest of the height. The caller owns every state holder and callback;
 * this class only reads them and passes them on to the child composables, which share the same
 * loading, error, rows, page, retry, filter and total holders. The industry picker and filter
 * panel are not drawn here: their buttons only set showIndustries or showFilters to true. The
 * caller calls invoke with its scaffold padding, which is applied to the outer column.
 */
package com.rennolix.app.feature.industry

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class IndustryFeedContentLambda(
    private val scroll: LazyListState,
    private val sectionTitle: String?,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val total: MutableState<Long>,
    private val selectedSection: String,
    private val criteriaText: String,
    private val filter: MutableState<IndustryBrowseFilter>,
    private val enterpriseOnly: Boolean,
    private val onCommit: (IndustryBrowseFilter) -> Unit,
    private val rows: MutableState<List<IndustryItem>>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val onItem: (String) -> Unit,
    private val retry: MutableIntState,
    private val selectedIndustry: String,
    private val followingOnly: Boolean,
    private val onAllSources: (IndustryBrowseFilter) -> Unit,
    private val criteria: IndustryBrowseFilter,
    private val hasFilters: Boolean,
    private val page: MutableIntState,
    private val allOpportunities: Boolean,
    private val showIndustries: MutableState<Boolean>,
    private val showFilters: MutableState<Boolean>,
    private val catalog: MutableState<IndustryCatalog?>,
    private val snackbar: SnackbarHostState
) {
  @Composable
  operator fun invoke(padding: PaddingValues) {
    val contentModifier = Modifier.fillMaxSize().padding(padding)
    Column(modifier = contentModifier) {
      val leftRailsModifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
      Column(modifier = leftRailsModifier) {
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically
        ) {
          // weight(1f, false) lets the selector take at most the space left beside the filter link
          // without being stretched to fill it, so a long industry name shrinks instead of pushing
          // the link off the row.
          TextButton(
            onClick = { showIndustries.value = true },
            modifier = Modifier.weight(1.0f, false),
            content = { IndustryFeedSelectorContent(selectedIndustry, catalog) }
          )
          IndustryFilterLink(hasFilters) { showFilters.value = true }
        }
        // Picking a section replaces the first field of the current filter
        val onSectionSelected = remember(filter, enterpriseOnly, onCommit) {
          { section: String ->
            applyFilter(enterpriseOnly, onCommit, filter, filter.value.copy(section))
          }
        }
        // The tabs get one combined flag, which is true when either enterpriseOnly or
        // allOpportunities is set.
        IndustryBrowseTabs(selectedSection, enterpriseOnly || allOpportunities, onSectionSelected)
      }
      // catalog and snackbar are captured but not used as keys
      val feedContent = remember<LazyListScope.() -> Unit>(
        sectionTitle, loading, error, total, selectedSection, criteriaText, filter, enterpriseOnly,
        onCommit, rows, context, scope, onItem, retry, selectedIndustry, followingOnly, onAllSources,
        criteria, hasFilters, page
      ) {
        {
          // The heading is added only when a section title exists.
          if (sectionTitle != null) {
            item { with(IndustryHeadingItem(sectionTitle, selectedSection, loading, error, total)) { Content() } }
          }
          // An empty criteria string adds no criteria row.
          if (criteriaText.isNotEmpty()) {
            item { with(IndustryCriteriaRow(criteriaText, filter, enterpriseOnly, onCommit)) { Content() } }
          }
          // rows.value is read inside the builder, so each run of it uses the current list.
          val list = rows.value
          // Item ids must be unique across rows, because LazyColumn rejects duplicate keys. An
          // empty list adds no feed items.
          items(list.size, key = { list[it].id }) { index ->
            IndustryFeedItemContent(list, enterpriseOnly, selectedSection, onItem, catalog, context, scope, snackbar)(this, index)
          }
          // The footer is added on every run, so it still shows when the list is empty, for
          // example with 0 rows.
          item {
            IndustryFeedFooterContent(retry, loading, page, error, rows, selectedIndustry, selectedSection, enterpriseOnly, followingOnly, onAllSources, criteria, hasFilters, filter, onCommit, catalog, total)
          }
        }
      }
      // weight(1f) gives the list all the height left under the selector and tabs.
      LazyColumn(
        modifier = Modifier.fillMaxWidth().weight(1.0f),
        state = scroll,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(11.dp),
        content = feedContent
      )
    }
  }
}
