package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The industry feed, entered three ways:
 * - a section channel: [initialSectionKey] picks the first tab;
 * - the enterprise feed ([showBottomBar], opened from Home's quick links): only enterprise rows,
 *   the all / projects / cooperation tabs, the last filter kept per account by
 *   [IndustryBrowseMemory], and [onOpenFilteredSources] to see every source for the same criteria;
 * - all opportunity sources: [initialSourceFilter] sets the criteria, and [openEntryScrollTop]
 *   starts at the top even when a saved scroll position exists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IndustryFeedScreen(
    onBack: () -> Unit,
    onManageTopics: () -> Unit,
    onOpenItem: (String) -> Unit,
    initialSectionKey: String = "",
    showBottomBar: Boolean = false,
    onOpenFilteredSources: ((IndustryBrowseFilter) -> Unit)? = null,
    openEntryScrollTop: Boolean = false,
    initialSourceFilter: IndustryBrowseFilter? = null,
    viewModel: IndustryViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val scroll = rememberLazyListState()
    val enterpriseOnly = showBottomBar
    val allOpportunities = initialSourceFilter != null
    // Back from an item, the criteria of the pages the view model holds come back with them.
    var criteria by remember { mutableStateOf(viewModel.browsePages.last?.filter ?: initialSourceFilter ?: IndustryBrowseFilter(section = initialSectionKey)) }
    // The enterprise feed restores the account's saved filter before its first page loads.
    var entry by remember { mutableStateOf<EnterpriseBrowseEntry?>(null) }
    var ready by remember { mutableStateOf(!enterpriseOnly) }
    LaunchedEffect(enterpriseOnly) {
        if (!enterpriseOnly) return@LaunchedEffect
        viewModel.browseMemory.sessions.first()?.let { session ->
            val opened = viewModel.browseMemory.open(session)
            entry = opened
            criteria = opened.filter
        }
        ready = true
    }
    val onCommit: (IndustryBrowseFilter) -> Unit = remember(viewModel) {
        { next ->
            criteria = next
            entry?.let { viewModel.browseMemory.save(it, next) }
            // New criteria start again from the top of the list.
            scope.launch { scroll.scrollToItem(0) }
        }
    }
    val filter = remember(criteria) { mutableStateOf(criteria) }

    val catalog = remember { mutableStateOf<IndustryCatalog?>(null) }
    var catalogError by remember { mutableStateOf<String?>(null) }
    var catalogRetry by remember { mutableIntStateOf(0) }
    LaunchedEffect(catalogRetry) {
        catalogError = null
        attempt({ catalogError = it }) { loadIndustryCatalog(viewModel.api, catalog) }
    }
    // An industry or topic the catalog no longer lists is dropped from the criteria.
    LaunchedEffect(catalog.value, criteria) {
        val valid = catalog.value?.let(criteria::validFor) ?: return@LaunchedEffect
        if (valid != criteria) onCommit(valid)
    }

    val rows = remember(criteria) { mutableStateOf<List<IndustryItem>>(emptyList()) }
    val page = remember(criteria) { mutableIntStateOf(1) }
    val loadedPage = remember(criteria) { mutableIntStateOf(0) }
    val total = remember(criteria) { mutableStateOf(0L) }
    val loading = remember(criteria) { mutableStateOf(true) }
    val error = remember(criteria) { mutableStateOf<String?>(null) }
    val retry = remember { mutableIntStateOf(0) }
    LaunchedEffect(criteria, ready, page.intValue, retry.intValue) {
        if (!ready) return@LaunchedEffect
        val session = viewModel.browseMemory.sessions.first().orEmpty()
        // Pages the view model still holds for the same criteria and account come back without a
        // request.
        val cached = viewModel.browsePages.last
        if (loadedPage.intValue == 0 && cached != null && cached.filter == criteria && cached.session == session) {
            rows.value = cached.rows
            total.value = cached.total
            loadedPage.intValue = cached.page
            page.intValue = cached.page
            loading.value = false
            return@LaunchedEffect
        }
        if (page.intValue <= loadedPage.intValue && error.value == null) {
            loading.value = false
            return@LaunchedEffect
        }
        loading.value = true
        error.value = null
        attempt({ error.value = it }) {
            loadIndustryFeedPage(
                viewModel.api, criteria.section, criteria.industry, criteria.topic, criteria.region, criteria.following,
                viewModel.browsePages, criteria, session, page, enterpriseOnly, allOpportunities, rows, total,
            )
            loadedPage.intValue = page.intValue
        }
        loading.value = false
    }
    LaunchedEffect(Unit) {
        if (openEntryScrollTop) scroll.scrollToItem(0)
    }

    val hasFilters = criteria.topic.isNotEmpty() || criteria.region.isNotEmpty() || criteria.following
    val criteriaText = listOfNotNull(
        criteria.topic.takeIf { it.isNotEmpty() }?.let { catalog.value?.label(it) ?: it },
        criteria.region.takeIf { it.isNotEmpty() },
        "只看已关注".takeIf { criteria.following },
    ).joinToString(" · ")
    val showIndustries = remember { mutableStateOf(false) }
    val showFilters = remember { mutableStateOf(false) }
    val onAllSources: (IndustryBrowseFilter) -> Unit = remember(onOpenFilteredSources) { { onOpenFilteredSources?.invoke(it) } }
    val title = when {
        enterpriseOnly -> "大企项目"
        allOpportunities -> "全部来源"
        else -> "行业"
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IndustryPageBackButton(onBack) },
                actions = { IndustryPageActions { IndustryFeedActions(enterpriseOnly, onOpenFilteredSources, criteria, onManageTopics) } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        IndustryFeedContentLambda(
            scroll, browseTitles[criteria.section], loading, error, total, criteria.section, criteriaText, filter,
            enterpriseOnly, onCommit, rows, context, scope, onOpenItem, retry, criteria.industry, criteria.following,
            onAllSources, criteria, hasFilters, page, allOpportunities, showIndustries, showFilters, catalog, snackbar,
        )(padding)
    }
    if (showIndustries.value) {
        IndustryPickerSheet(
            catalog = catalog.value,
            selected = criteria.industry,
            error = catalogError,
            retry = { catalogRetry += 1 },
            // A topic belongs to one industry, so changing the industry clears it.
            choose = { code ->
                showIndustries.value = false
                applyFilter(enterpriseOnly, onCommit, filter, filter.value.copy(industry = code, topic = ""))
            },
            close = { showIndustries.value = false },
        )
    }
    if (showFilters.value) {
        IndustryFilterSheet(
            catalog = catalog.value,
            filter = filter.value,
            apply = { next ->
                showFilters.value = false
                applyFilter(enterpriseOnly, onCommit, filter, next)
            },
            close = { showFilters.value = false },
        )
    }
}
