/*
 * Drives a real-name verification screen. On creation it asks the API for the current user and
 * sets the phase to Verified or Form. start() sends the trimmed name and ID number with device
 * meta info; the reply either finishes the flow, passes a certify ID to a replaceable launcher
 * that runs the SDK, or shows a message. The SDK result code goes through onSdkResult, and a
 * success code calls confirm(), which asks the server for the final status. The UI reads a single
 * StateFlow, which is changed only through copy-based updates.
 */
package com.rennolix.app.feature.profile

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.RealnameStartRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RealnameViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {
    /**
     * Set by attach() or by start(), and used both to launch the SDK and to read meta info.
     */
    private var currentActivity: Activity? = null
    private var sdk: RealnameSdk = AliyunZimRealnameSdk()
    private var metaInfoProvider: () -> String = { activityMetaInfo() }
    /**
     * With no activity the default launcher reports -1, which onSdkResult turns into Form with an
     * error message.
     */
    private var launcher: (Activity?, String, (Int) -> Unit) -> Unit = { activity, certifyId, onResult ->
        if (activity == null) {
            onResult(-1)
        } else {
            sdk.verify(activity, certifyId, onResult)
        }
    }

    private val _state = MutableStateFlow(RealnameUiState())
    val state: StateFlow<RealnameUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // A failed lookup, including a thrown exception, still falls back to Form.
            runCatching { api.getMe() }.onSuccess { response ->
                if (response.data?.realnameStatus == "VERIFIED") {
                    _state.update { it.copy(phase = RealnamePhase.Verified) }
                } else {
                    _state.update { it.copy(phase = RealnamePhase.Form) }
                }
            }.onFailure {
                _state.update { it.copy(phase = RealnamePhase.Form) }
            }
        }
    }

    /**
     * Lets the SDK, the meta info source and the launcher be substituted. The primary
     * constructor's init still runs first and calls getMe.
     */
    internal constructor(
        api: ApiService,
        sdk: RealnameSdk,
        metaInfo: () -> String,
        launch: (Activity?, String, (Int) -> Unit) -> Unit
    ) : this(api) {
        this.sdk = sdk
        this.metaInfoProvider = metaInfo
        this.launcher = launch
    }

    fun attach(activity: Activity?) {
        currentActivity = activity
    }

    fun onNameChange(value: String) {
        _state.update { it.copy(name = value) }
    }

    fun onIdCardChange(value: String) {
        _state.update { it.copy(idCard = value) }
    }

    fun start(activity: Activity?) {
        // Skips the call while an earlier submission is still marked as in flight.
        if (_state.value.submitting) return
        activity?.let { currentActivity = it }
        // The inputs are captured before launching, so edits made during the request don't change
        // what is sent.
        val name = _state.value.name
        val idCard = _state.value.idCard
        viewModelScope.launch {
            _state.update { it.copy(message = null, submitting = true) }
            try {
                val response = api.startRealname(RealnameStartRequest(name.trim(), idCard.trim(), metaInfoProvider()))
                if (response.code != 0) {
                    // Code 2003 also resets the phase to Form, while other nonzero codes leave the
                    // phase unchanged.
                    if (response.code == 2003) {
                        _state.update { it.copy(phase = RealnamePhase.Form, message = response.message) }
                    } else {
                        _state.update { it.copy(message = response.message) }
                    }
                    return@launch
                }
                val data = response.data
                if (data?.status == "VERIFIED") {
                    _state.update { it.copy(phase = RealnamePhase.Done) }
                } else if (data?.mode == "aliyun" && !data.certifyId.isNullOrBlank()) {
                    _state.update { it.copy(phase = RealnamePhase.Sdk) }
                    // The result arrives through a callback, which may run after finally has
                    // already cleared submitting.
                    launcher(currentActivity, data.certifyId) { code -> onSdkResult(code) }
                } else {
                    _state.update { it.copy(message = "实名认证未完成，请重试") }
                }
            } catch (e: Exception) {
                _state.update { it.copy(message = "网络异常，请稍后重试") }
            } finally {
                // The ID card number is never kept after a submission attempt
                _state.update { it.copy(idCard = "", submitting = false) }
            }
        }
    }

    // -1: the SDK could not be launched (no activity); 1000: the SDK reports success
    private fun onSdkResult(code: Int) {
        if (code == -1) {
            _state.update { it.copy(phase = RealnamePhase.Form, message = "本机暂不能打开实名认证") }
        } else if (code == 1000) {
            confirm()
        } else {
            _state.update { it.copy(phase = RealnamePhase.Form, message = "实名认证未完成，请重试") }
        }
    }

    fun confirm() {
        viewModelScope.launch {
            _state.update { it.copy(submitting = true) }
            try {
                val response = api.confirmRealname()
                // Success needs both code 0 and status VERIFIED. Code 0 with any other status
                // takes the last branch and shows the server message or the fallback.
                if (response.code == 0 && response.data?.status == "VERIFIED") {
                    _state.update { it.copy(phase = RealnamePhase.Done, message = null) }
                } else if (response.code == 2003) {
                    _state.update { it.copy(phase = RealnamePhase.Form, message = response.message) }
                } else {
                    _state.update { it.copy(phase = RealnamePhase.Form, message = response.message ?: "实名认证未完成，请重试") }
                }
            } catch (e: Exception) {
                // The phase is left unchanged here, so a failure after an SDK success can leave
                // the screen in Sdk.
                _state.update { it.copy(message = "网络异常，请稍后重试") }
            } finally {
                _state.update { it.copy(submitting = false) }
            }
        }
    }

    private fun activityMetaInfo(): String {
        // An empty string is sent as meta info when no activity is attached or the SDK call
        // throws.
        val activity = currentActivity ?: return ""
        return runCatching { sdk.metaInfo(activity) }.getOrDefault("")
    }
}
