/*
 * Fetches one feed page, merges it into the shown rows and snapshots rows, page and total into the
 * page cache; page is only read here.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun loadIndustryFeedPage(
    api: IndustryApi,
    selectedSection: String,
    selectedIndustry: String,
    selectedTopic: String,
    selectedRegion: String,
    followingOnly: Boolean,
    pageCache: IndustryPageCache,
    criteria: IndustryBrowseFilter,
    session: String,
    page: MutableIntState,
    enterpriseOnly: Boolean,
    allOpportunities: Boolean,
    rows: MutableState<List<IndustryItem>>,
    total: MutableState<Long>,
) {
    // Empty strings and false flags are passed as null instead.
    val response = api.feed(
        selectedSection,
        selectedIndustry.ifEmpty { null },
        selectedTopic.ifEmpty { null },
        selectedRegion.ifEmpty { null },
        followingOnly.takeIf { it },
        page.intValue,
        enterprise = enterpriseOnly.takeIf { it },
        openOpportunity = allOpportunities.takeIf { it },
    ).value()
    // Stops after a cancelled wait, so no state is written from a stale request.
    currentCoroutineContext().ensureActive()
    // distinctBy keeps each id's first occurrence, so repeats from later pages are dropped.
    rows.value = (rows.value + response.list).distinctBy { it.id }
    total.value = response.total
    pageCache.last = BrowsePages(criteria, session, rows.value, page.intValue, total.value)
}
