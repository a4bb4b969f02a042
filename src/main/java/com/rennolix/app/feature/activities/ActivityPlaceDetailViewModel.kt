/*
 * Loads a place and its paged activity list into one state flow that the UI observes. Each call to
 * load cancels the running request. A first load resets the state and fetches the place, while a
 * call with more set reuses the loaded place and appends the next page.
 */
package com.rennolix.app.feature.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ActivityPublicationApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ActivityPlaceDetailViewModel @Inject constructor(
    private val api: ActivityPublicationApi,
) : ViewModel() {
    private val _state = MutableStateFlow(ActivityPlaceDetailState())
    val state: StateFlow<ActivityPlaceDetailState> = _state.asStateFlow()
    private var job: Job? = null

    fun load(id: String, more: Boolean = false) {
        // Paging is ignored while a request runs or after the last page. The snapshot s is taken
        // before the update, so later steps merge onto the items that were shown when load was
        // called.
        val s = _state.value; if (more && (s.loading || !s.hasMore)) return; job?.cancel(); val p = if (more) s.page + 1 else 1
        _state.update { if (more) it.copy(loading = true, error = null) else ActivityPlaceDetailState() }
        job = viewModelScope.launch { try {
            // Reuse the already loaded place when paging the same place
            val place = s.place?.takeIf { more && it.id == id } ?: api.place(id).requireData("地点加载失败")
            val data = api.placeActivities(id, p).requireData("地点活动加载失败"); val merged = if (more) s.items + data.list else data.list
            // Multiplying as Long keeps large page numbers from overflowing; for example, page 2
            // with page size 20 and total 45 gives 40 < 45, so another page exists.
            val hasMore = data.list.isNotEmpty() && p.toLong() * data.pageSize < data.total
            // distinctBy keeps the first activity for each publicId, so one that already came in
            // an earlier page is not listed twice.
            _state.value = ActivityPlaceDetailState(place, merged.distinctBy { it.publicId }, false, p, hasMore)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { _state.update { it.copy(loading = false, error = e.activityError("地点加载失败")) } } }
    }
}
