/*
 * Loads one activity's detail through ActivitiesApi and exposes it as read-only flows. Call load
 * with a public id; each call starts a coroutine in viewModelScope that overwrites detail and
 * notFound.
 */
package com.rennolix.app.feature.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ActivitiesApi
import com.rennolix.app.core.network.ActivityDetailData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ActivityDetailViewModel @Inject constructor(
    private val activitiesApi: ActivitiesApi,
) : ViewModel() {
    private val _detail = MutableStateFlow<ActivityDetailData?>(null)
    val detail: StateFlow<ActivityDetailData?> = _detail.asStateFlow()

    private val _notFound = MutableStateFlow(false)
    val notFound: StateFlow<Boolean> = _notFound.asStateFlow()

    fun load(publicId: String) {
        viewModelScope.launch {
            try {
                val response = activitiesApi.detail(publicId)
                // A nonzero response code clears any previously loaded detail and sets notFound,
                // so only code 0 counts as success.
                _detail.value = if (response.code == 0) response.data else null
                _notFound.value = response.code != 0
            } catch (_: Exception) {
                // On an exception detail keeps its previous value while notFound becomes true.
                _notFound.value = true
            }
        }
    }
}
