/*
 * Submits feedback through FeedbackApi and reports the outcome through flows. submitting is true
 * while a request runs, submitted emits true when the response code is zero, and notices carries
 * error text. The caller passes the error strings into submit, so a failure shows the server
 * message when it is not blank and otherwise the matching argument.
 */
package com.rennolix.app.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.FeedbackApi
import com.rennolix.app.core.network.FeedbackCreateRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 意见反馈提交。
 */
@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val feedbackApi: FeedbackApi,
) : ViewModel() {

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    /**
     * tryEmit never suspends, so once four notices are buffered, further ones are dropped.
     */
    private val _notices = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val notices = _notices.asSharedFlow()

    /** 提交成功时发出 true。 */
    private val _submitted = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val submitted = _submitted.asSharedFlow()

    fun submit(
        content: String,
        contact: String,
        submitErrorMessage: String,
        networkErrorMessage: String,
    ) {
        val trimmed = content.trim()
        // Blank content, or a call while an earlier submission is still marked running, does
        // nothing.
        if (trimmed.isEmpty() || _submitting.value) return
        viewModelScope.launch {
            _submitting.value = true
            try {
                val resp = feedbackApi.create(
                    FeedbackCreateRequest(
                        content = trimmed,
                        contact = contact.trim().takeIf { it.isNotBlank() },
                    ),
                )
                if (resp.code == 0) {
                    _submitted.tryEmit(true)
                } else {
                    _notices.tryEmit(resp.message.ifBlank { submitErrorMessage })
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation is not reported as a network error.
                throw e
            } catch (e: Exception) {
                _notices.tryEmit(networkErrorMessage)
            } finally {
                // Runs on success, failure and cancellation, so the flag cannot stay true.
                _submitting.value = false
            }
        }
    }
}
