/*
 * Drives an activities listing with a city tab and a nearby tab, keeping every visible value in
 * one ActivitiesUiState published through a StateFlow. Each filter change funnels through
 * selectTab, which cancels the running page load, resets paging and launches loadPage, on the
 * nearby tab only after a location fix. The city catalog and the per-city categories load in their
 * own coroutines and feed the filters used by the page requests. open must be called first, and a
 * city passed through saved state holds back the first tab load until the catalog has arrived.
 */
package com.rennolix.app.feature.activities

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.location.AmapLocationSource
import com.rennolix.app.core.network.ActivitiesApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ActivitiesViewModel @Inject constructor(
    private val activitiesApi: ActivitiesApi,
    private val locationSource: AmapLocationSource,
    savedStateHandle: SavedStateHandle = SavedStateHandle()
) : ViewModel() {
    private val _uiState = MutableStateFlow(ActivitiesUiState(loading = true))
    val uiState: StateFlow<ActivitiesUiState> = _uiState.asStateFlow()
    private var loadJob: Job? = null
    private var categoriesJob: Job? = null
    /**
     * Reads _uiState, so it must stay declared below it. A blank code or the already selected city
     * becomes null, and while non-null, open skips the immediate tab load and loadCityCatalog
     * applies it once.
     */
    private var initialCity = savedStateHandle.get<String>("city")?.takeUnless { value ->
        value.isBlank() || value == _uiState.value.selectedCity.code
    }
    /**
     * Makes the first open start loading; later calls can only switch the tab.
     */
    private var opened = false

    fun open(initialTab: ActivityTab, resetSelection: Boolean = false) {
        if (opened) {
            // A repeat open changes nothing unless a reset is asked for and the tab differs.
            if (resetSelection && _uiState.value.tab != initialTab) {
                selectTab(initialTab)
            }
            return
        }
        opened = true
        if (initialCity == null) loadInitialTab(initialTab)
        loadCityCatalog()
    }

    private fun loadInitialTab(initialTab: ActivityTab) {
        selectTab(initialTab)
        loadCategories()
    }

    fun selectTab(tab: ActivityTab) {
        // Cancelling first keeps an older request from appending its page into the list that was
        // just cleared.
        loadJob?.cancel()
        _uiState.update {
            it.copy(
                tab = tab,
                location = ActivityLocationState.Idle,
                items = emptyList(),
                loading = true,
                loadingMore = false,
                page = 0,
                hasMore = false,
                error = null
            )
        }
        // The reset state is snapshotted as the request, so later state changes don't alter the
        // filters of this load.
        val request = _uiState.value
        loadJob = viewModelScope.launch {
            if (tab == ActivityTab.CITY) {
                loadPage(1, request)
                return@launch
            }
            _uiState.update { it.copy(location = ActivityLocationState.Requesting) }
            val location = locationSource.currentActivityFix().toState()
            // Stops here if a newer selectTab cancelled this job while the location was awaited.
            ensureActive()
            val ready = location is ActivityLocationState.Ready
            // Only a ready fix keeps loading true for the page request; any other location state
            // ends loading.
            _uiState.update { it.copy(location = location, loading = ready) }
            if (ready) loadPage(1, request.copy(location = location))
        }
    }

    fun loadCityCatalog() {
        // Blocks overlapping catalog requests; the flag is cleared in the finally block.
        if (_uiState.value.cityCatalogLoading) return
        _uiState.update { it.copy(cityCatalogLoading = true, cityCatalogError = false) }
        viewModelScope.launch {
            try {
                val response = activitiesApi.cities()
                // Only a zero code counts as success; otherwise the previous catalog is kept and
                // the error flag set, and duplicate city codes keep their first entry.
                val catalog = response.data.takeIf { response.code == 0 }
                _uiState.update {
                    it.copy(
                        cityCatalog = catalog?.distinctBy { city -> city.code } ?: it.cityCatalog,
                        cityCatalogError = catalog == null
                    )
                }
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so it isn't shown as a catalog error.
                throw cause
            } catch (_: Exception) {
                _uiState.update { it.copy(cityCatalogError = true) }
            } finally {
                _uiState.update { it.copy(cityCatalogLoading = false) }
            }
            // Runs even after a failed catalog load and clears initialCity first so it applies
            // once; an unknown code falls back to the city tab with the current city.
            initialCity?.let { requestedCity ->
                initialCity = null
                if (_uiState.value.cityCatalog.any { it.code == requestedCity }) {
                    selectCity(requestedCity)
                } else {
                    loadInitialTab(ActivityTab.CITY)
                }
            }
        }
    }

    fun selectCity(code: String) {
        // Unknown codes and the city already selected are ignored.
        val city = _uiState.value.cityCatalog.firstOrNull { it.code == code } ?: return
        if (city.code == _uiState.value.selectedCity.code) return
        // Category, sport tag and categories belong to the previous city, so they are cleared
        // before reloading both.
        _uiState.update {
            it.copy(
                selectedCity = city,
                selectedCategory = null,
                sportTag = null,
                categories = emptyList()
            )
        }
        selectTab(ActivityTab.CITY)
        loadCategories()
    }

    fun selectCategory(category: String?) {
        // Category filtering applies only on the city tab; null means all categories, and any
        // other code must be among the loaded categories.
        if (_uiState.value.tab != ActivityTab.CITY || _uiState.value.selectedCategory == category) return
        val supportedCategory = category == null || _uiState.value.categories.any { it.code == category }
        if (!supportedCategory) return
        _uiState.update {
            it.copy(
                selectedCategory = category,
                sportTag = it.sportTag.takeIf { category in activitySportsCategories }
            )
        }
        selectTab(ActivityTab.CITY)
    }

    fun toggleFreeOnly() {
        _uiState.update { it.copy(freeOnly = !it.freeOnly) }
        selectTab(_uiState.value.tab)
    }

    fun selectSport(tag: String) {
        if (tag !in activitySportTags) return
        // Choosing the selected tag again clears it, so tapping "x" twice goes from "x" to null.
        _uiState.update { it.copy(sportTag = tag.takeUnless { selected -> selected == it.sportTag }) }
        selectTab(_uiState.value.tab)
    }

    fun refresh() {
        selectTab(_uiState.value.tab)
        loadCategories()
    }

    private fun loadCategories() {
        categoriesJob?.cancel()
        val city = _uiState.value.selectedCity.code
        categoriesJob = viewModelScope.launch {
            try {
                val response = activitiesApi.categories(city)
                // Drops the response if a newer loadCategories cancelled this job.
                ensureActive()
                // A non-zero code or an exception leaves the existing categories unchanged.
                if (response.code == 0) {
                    val categories = response.data?.categories.orEmpty()
                    _uiState.update { it.copy(categories = categories) }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
            }
        }
    }

    fun onPermissionResult(granted: Boolean) {
        if (granted) retryLocation()
    }

    fun retryLocation() {
        // Only the nearby tab re-requests a location.
        if (_uiState.value.tab == ActivityTab.NEARBY) selectTab(ActivityTab.NEARBY)
    }

    fun loadMore() {
        val state = _uiState.value
        // More is fetched only when no load is running and the last page reported more; the
        // snapshot keeps the same filters.
        if (!state.hasMore || state.loading || state.loadingMore) return
        _uiState.update { it.copy(loadingMore = true, error = null) }
        // Stored in loadJob so a later selectTab cancels it.
        loadJob = viewModelScope.launch { loadPage(state.page + 1, state) }
    }

    private suspend fun loadPage(page: Int, request: ActivitiesUiState) {
        try {
            val response = if (request.tab == ActivityTab.CITY) {
                activitiesApi.city(
                    cityCode = request.selectedCity.code,
                    category = request.selectedCategory,
                    page = page,
                    feeStatus = request.freeOnly.takeIf { it }?.let { "FREE" },
                    interestTag = request.sportTag
                )
            } else {
                // Without a ready location, the nearby request returns and leaves the state as it
                // is.
                val ready = request.location as? ActivityLocationState.Ready ?: return
                activitiesApi.nearby(
                    lat = ready.lat,
                    lng = ready.lng,
                    page = page,
                    feeStatus = request.freeOnly.takeIf { it }?.let { "FREE" }
                )
            }
            // A response for a cancelled job must not touch the state.
            currentCoroutineContext().ensureActive()
            val pageData = response.data.takeIf { response.code == 0 }
            if (pageData == null) {
                showError(response.message)
                return
            }
            _uiState.update {
                it.copy(
                    items = (it.items + pageData.list).distinctBy { item -> item.publicId },
                    loading = false,
                    loadingMore = false,
                    page = page,
                    hasMore = pageData.list.isNotEmpty() &&
                        page.toLong() * pageData.pageSize < pageData.total,
                    error = null
                )
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            // A cancelled job throws here instead of showing an error.
            currentCoroutineContext().ensureActive()
            showError()
        }
    }

    private fun showError(message: String = "") {
        // A blank server message is replaced by a default text.
        val text = message.ifBlank { "活动加载失败，请稍后重试" }
        _uiState.update { it.copy(loading = false, loadingMore = false, error = text) }
    }
}
