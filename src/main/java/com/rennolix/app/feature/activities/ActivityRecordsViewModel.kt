/*
 * Keeps a paged list of activity submissions and lets the user withdraw one, publishing everything
 * through a single state flow. load fetches page 1 or the next page, merges and de-duplicates
 * records by id, and works out hasMore from total and pageSize; each new load cancels the one
 * still running. withdraw runs one request at a time, swaps in the returned record and bumps a
 * change counter. Failures become an error in the state, while coroutine cancellation is rethrown.
 */
package com.rennolix.app.feature.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ActivityPublicationApi
import com.rennolix.app.core.network.ActivitySubmission
import com.rennolix.app.core.network.ActivityWithdrawalRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import javax.inject.Inject

@HiltViewModel
class ActivityRecordsViewModel @Inject constructor(
    private val api: ActivityPublicationApi
) : ViewModel() {
    private val _state = MutableStateFlow(ActivityRecordsState())
    val state: StateFlow<ActivityRecordsState> = _state.asStateFlow()
    private var listJob: Job? = null

    fun load(nextPage: Boolean = false) {
        // Next-page requests are dropped while a load runs or when no pages remain, but a refresh
        // with nextPage false always goes ahead.
        if (nextPage && (_state.value.loading || !_state.value.hasMore)) return
        val page = if (nextPage) _state.value.page + 1 else 1
        // Cancelling the earlier job stops its late response from overwriting the state written by
        // this newer load.
        listJob?.cancel()
        _state.update { it.copy(loading = true, error = null) }
        listJob = viewModelScope.launch {
            try {
                val response = api.submissions(page).requireData("发布记录加载失败")
                _state.update { state ->
                    val merged = if (nextPage) state.records + response.list else response.list
                    // distinctBy keeps the first copy, so a record already in the list wins over a
                    // duplicate that shifts into the next page.
                    val records = merged.distinctBy { it.id }
                    // Computed in Long: for page 2, pageSize 20 and total 45, 40 < 45 gives true,
                    // and page 3 gives 60, so false. An empty page ends paging whatever the total.
                    val hasMore = response.list.isNotEmpty() &&
                        page.toLong() * response.pageSize < response.total
                    state.copy(records = records, page = page, hasMore = hasMore, loading = false)
                }
            } catch (error: CancellationException) {
                // Rethrown so a load cancelled by a newer one is not shown as an error.
                throw error
            } catch (error: Exception) {
                _state.update { it.copy(loading = false, error = error.activityError("发布记录加载失败")) }
            }
        }
    }

    fun withdraw(activity: ActivitySubmission) {
        // While one id is withdrawing, other withdraw calls are ignored.
        if (_state.value.withdrawing != null) return
        _state.update { it.copy(withdrawing = activity.id, error = null) }
        viewModelScope.launch {
            try {
                val response = api.withdraw(activity.id, ActivityWithdrawalRequest(activity.version))
                val updated = response.requireData("撤回失败")
                _state.update { state ->
                    val records = state.records.map { if (it.id == updated.id) updated else it }
                    state.copy(records = records, changes = state.changes + 1)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _state.update { it.copy(error = error.activityError("撤回失败")) }
            } finally {
                // Runs after success, failure or cancellation, so withdrawing is always cleared.
                _state.update { it.copy(withdrawing = null) }
            }
        }
    }
}
