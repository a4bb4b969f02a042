/*
 * Loads and saves friend privacy settings through the friend API and exposes them as a read-only
 * state flow. Refresh and set share one update path. That path marks the state busy, launches the
 * request and then stores either the returned settings or an error.
 */
package com.rennolix.app.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.feature.friend.FriendApi
import com.rennolix.app.feature.friend.FriendPrivacy
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FriendPrivacyViewModel @Inject constructor(
    private val friendApi: FriendApi
) : ViewModel() {
    private val _state = MutableStateFlow(FriendPrivacyState())
    internal val state: StateFlow<FriendPrivacyState> = _state.asStateFlow()

    internal fun refresh() = update("加载好友隐私设置失败") { friendApi.privacy() }

    internal fun set(option: FriendPrivacyOption, enabled: Boolean) =
        update("保存好友隐私设置失败") { friendApi.updatePrivacy(option.patch(enabled)) }

    // Ignores the call while another request is still in flight.
    private fun update(error: String, request: suspend () -> ApiResponse<FriendPrivacy>) {
        // This snapshot has busy false because of the check below, so each failure branch that
        // copies it also clears the busy flag.
        val current = _state.value
        if (current.busy) return
        _state.value = current.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                val response = request()
                // Settings count only when the code is 0 and data is present; a code of 1 with
                // data still takes the error branch, and a blank message falls back to the
                // caller's text.
                val privacy = response.data?.takeIf { response.code == 0 }
                _state.value = if (privacy != null) FriendPrivacyState(settings = privacy) else current.copy(
                    error = response.message.ifBlank { error }
                )
            } catch (cause: CancellationException) {
                // Rethrown so that cancellation is not reported as a network error.
                throw cause
            } catch (cause: Exception) {
                _state.value = current.copy(error = "$error，请检查网络")
            }
        }
    }
}
