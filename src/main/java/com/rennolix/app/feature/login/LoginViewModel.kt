/*
 * Drives a login screen from one immutable UiState published as a StateFlow, where each input
 * handler normalizes its text and clears any shown error. SMS, password, registration, WeChat and
 * Alipay flows call SmsApi in viewModelScope and set flags such as sending, loading, alipayLoading
 * or wechatAuthorizing, which gate every other entry point. A third-party response that asks for a
 * phone switches the screen into BIND_PHONE mode and keeps its access token in memory for the
 * binding calls. A finished login is saved to TokenStore and then signalled once on loginSuccess.
 */
package com.rennolix.app.feature.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.data.SmsApi
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.network.AlipayLoginRequest
import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.LoginSmsRequest
import com.rennolix.app.core.network.PasswordAuthRequest
import com.rennolix.app.core.network.SmsCodeRequest
import com.rennolix.app.core.network.WechatLoginRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val smsApi: SmsApi,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * Immutable screen snapshot; the derived properties are recomputed from fields on each read,
     * so a copy never carries stale validity flags.
     */
    data class UiState(
        val mode: LoginMode = LoginMode.SMS,
        val phone: String = "",
        val code: String = "",
        val account: String = "",
        val password: String = "",
        val passwordVisible: Boolean = false,
        val agreed: Boolean = false,
        val countdown: Int = 0,
        val sending: Boolean = false,
        val loading: Boolean = false,
        val alipayLoading: Boolean = false,
        val wechatAuthorizing: Boolean = false,
        val bindingProvider: LoginProvider? = null,
        val error: String? = null,
    ) {
        val phoneValid: Boolean get() = phone.matches(PHONE_REGEX)
        val codeValid: Boolean get() = code.matches(CODE_REGEX)
        val accountValid: Boolean get() = account.matches(PHONE_REGEX)
        /**
         * Length is counted in chars, so with the limits below a password of 8 to 64 chars passes.
         */
        val passwordValid: Boolean get() = password.length in PASSWORD_MIN..PASSWORD_MAX
        val thirdPartyLoading: Boolean get() = alipayLoading || wechatAuthorizing
        /**
         * A code can be sent only when no request of any kind is running and the 60-second resend
         * countdown has reached 0.
         */
        val canSend: Boolean get() = phoneValid && countdown == 0 && !sending && !loading && !thirdPartyLoading
        /**
         * Agreement is required in every mode; SMS and BIND_PHONE check phone and code, while
         * PASSWORD checks account and password.
         */
        val canLogin: Boolean
            get() = agreed && !loading && !thirdPartyLoading && when (mode) {
                LoginMode.SMS, LoginMode.BIND_PHONE -> phoneValid && codeValid
                LoginMode.PASSWORD -> accountValid && passwordValid
            }
    }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends; the one-slot buffer lets it succeed while a collector is still busy,
     * and with no collector the signal is not kept because replay is zero.
     */
    private val _loginSuccess = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val loginSuccess: SharedFlow<Unit> = _loginSuccess.asSharedFlow()

    /**
     * Handles to running coroutines, kept so they can be cancelled or checked for activity.
     */
    private var resendCountdown: Job? = null
    private var wechatAuthorization: Job? = null
    private var alipayExchange: Job? = null
    /**
     * Access token from a third-party login that still needs a phone; it is sent as a Bearer
     * header by sendCode and login in BIND_PHONE mode and cleared on success or cancel.
     */
    private var pendingBindingAccess: String? = null

    /**
     * Switching tabs is refused during phone binding and while a WeChat or Alipay flow runs, so
     * the mode read by those flows stays stable.
     */
    fun onModeChange(mode: LoginMode) {
        val current = _uiState.value
        if (current.mode == LoginMode.BIND_PHONE || current.thirdPartyLoading) {
            return
        }
        _uiState.update { it.copy(mode = mode, error = null) }
    }

    /**
     * Leaves binding only when no request is in flight, then drops the held token, stops the
     * countdown and resets every field except agreed.
     */
    fun cancelPhoneBinding() {
        val current = _uiState.value
        if (current.mode != LoginMode.BIND_PHONE || current.loading || current.sending) {
            return
        }
        pendingBindingAccess = null
        resendCountdown?.cancel()
        _uiState.update { UiState(agreed = it.agreed) }
    }

    fun onPhoneChange(value: String) {
        _uiState.update { it.copy(phone = normalizeCnMobile(value), error = null) }
    }

    /**
     * Keeps digits only and at most 6 of them, matching CODE_REGEX.
     */
    fun onCodeChange(value: String) {
        _uiState.update { it.copy(code = value.filter(Char::isDigit).take(6), error = null) }
    }

    fun onAccountChange(value: String) {
        _uiState.update { it.copy(account = normalizeCnMobile(value), error = null) }
    }

    /**
     * Newlines are removed and input is cut to PASSWORD_MAX, so typed text can never exceed the
     * valid range.
     */
    fun onPasswordChange(value: String) {
        _uiState.update { it.copy(password = value.replace("\n", "").take(PASSWORD_MAX), error = null) }
    }

    fun onPasswordVisibleChange(visible: Boolean) {
        _uiState.update { it.copy(passwordVisible = visible) }
    }

    /**
     * Withdrawing agreement during WeChat authorization cancels that job; its finally block then
     * clears the loading flags.
     */
    fun onAgreedChange(value: Boolean) {
        if (!value && _uiState.value.wechatAuthorizing) {
            wechatAuthorization?.cancel()
        }
        _uiState.update { it.copy(agreed = value, error = null) }
    }

    /**
     * The caller supplies authorize, which receives the app id from the server config and suspends
     * until the WeChat SDK reports an outcome.
     */
    internal fun loginWithWechat(authorize: suspend (appId: String) -> WechatAuthOutcome) {
        if (!canStartThirdPartyLogin()) {
            return
        }
        _uiState.update { it.copy(wechatAuthorizing = true, error = null) }
        val job = viewModelScope.launch {
            try {
                val config = smsApi.getWechatLoginConfig(platform = "android")
                val appId = config.data?.appId
                // Stops unless the call succeeded with code 0, the feature is enabled, and a
                // non-blank app id is present.
                if (config.code != 0 || config.data?.enabled != true || appId.isNullOrBlank()) {
                    _uiState.update { it.copy(error = "微信登录暂未开通") }
                    return@launch
                }
                when (val outcome = authorize(appId)) {
                    is WechatAuthOutcome.Authorized -> {
                        // Swaps wechatAuthorizing for loading once the auth code exists, so
                        // cancelWechatLogin and onAgreedChange no longer cancel the server
                        // exchange.
                        _uiState.update { it.copy(loading = true, wechatAuthorizing = false) }
                        val response = smsApi.loginByWechat(
                            WechatLoginRequest(authCode = outcome.authCode, platform = "android"),
                        )
                        acceptThirdParty(response, LoginProvider.WECHAT)
                    }
                    is WechatAuthOutcome.Failed -> {
                        _uiState.update { it.copy(error = outcome.message) }
                    }
                }
            } catch (error: CancellationException) {
                // Rethrowing lets cancellation from cancelWechatLogin or onAgreedChange end the
                // coroutine instead of being shown as a network error.
                throw error
            } catch (_: Exception) {
                _uiState.update { it.copy(error = "网络异常，请稍后重试") }
            } finally {
                // Runs on success, failure and cancellation alike, so neither flag can stay set.
                _uiState.update { it.copy(loading = false, wechatAuthorizing = false) }
            }
        }
        wechatAuthorization = job
    }

    fun cancelWechatLogin() {
        if (!_uiState.value.wechatAuthorizing) {
            return
        }
        wechatAuthorization?.cancel()
        // Only loading flags are reset by the job's finally block, so this message stays visible
        // after the cancel.
        _uiState.update { it.copy(error = "已取消微信授权") }
    }

    /**
     * Makes no network call; it only shows whatever message AlternateLoginStub returns for the
     * current agreement state.
     */
    fun loginWithOneTap() {
        val current = _uiState.value
        if (current.loading || current.thirdPartyLoading) {
            return
        }
        _uiState.update { it.copy(error = AlternateLoginStub.oneTapMessage(it.agreed)) }
    }

    /**
     * Returns true when the caller may open Alipay; alipayLoading then stays set until one of the
     * three Alipay callbacks below clears it.
     */
    fun beginAlipayLogin(): Boolean {
        if (!canStartThirdPartyLogin()) {
            return false
        }
        _uiState.update { it.copy(alipayLoading = true, error = null) }
        return true
    }

    /**
     * Shared preflight for third-party entries. Refuses while another request
     * is running or a phone binding is pending, and asks for agreement first.
     */
    private fun canStartThirdPartyLogin(): Boolean {
        val current = _uiState.value
        if (current.loading || current.sending || current.thirdPartyLoading ||
            current.mode == LoginMode.BIND_PHONE
        ) {
            return false
        }
        if (!current.agreed) {
            _uiState.update { it.copy(error = "请先阅读并同意《用户协议》与《隐私政策》") }
            return false
        }
        return true
    }

    fun onAlipayAuthOutcome(outcome: AlipayAuthOutcome) {
        // Ignores an outcome that arrives when no Alipay login is waiting or its code is already
        // being exchanged, such as a late or repeated callback.
        if (!_uiState.value.alipayLoading || alipayExchange?.isActive == true) {
            return
        }
        // An authorized outcome keeps alipayLoading set until the exchange's finally block clears
        // it.
        when (outcome) {
            is AlipayAuthOutcome.Authorized -> exchangeAlipayCode(outcome.authCode)
            is AlipayAuthOutcome.Failed -> {
                _uiState.update { it.copy(alipayLoading = false, error = outcome.message) }
            }
        }
    }

    /**
     * Leaves the state untouched when no Alipay login is waiting, so a stray callback cannot
     * overwrite another error.
     */
    fun onAlipayDidNotOpen() {
        _uiState.update {
            if (!it.alipayLoading) {
                it
            } else {
                it.copy(alipayLoading = false, error = "未能打开支付宝。请确认已安装支付宝后重试")
            }
        }
    }

    fun onAlipayCameBackWithoutResult() {
        _uiState.update {
            if (!it.alipayLoading) {
                it
            } else {
                it.copy(alipayLoading = false, error = "支付宝没有返回授权结果，请重试")
            }
        }
    }

    /**
     * The job is stored so onAlipayAuthOutcome can drop a repeated callback while this exchange is
     * active.
     */
    private fun exchangeAlipayCode(authCode: String) {
        alipayExchange = viewModelScope.launch {
            try {
                val response = smsApi.loginByAlipay(AlipayLoginRequest(authCode))
                acceptThirdParty(response, LoginProvider.ALIPAY)
            } catch (_: Exception) {
                _uiState.update { it.copy(error = AlipayLoginErrors.network()) }
            } finally {
                _uiState.update { it.copy(alipayLoading = false) }
            }
        }
    }

    /**
     * A response counts as usable only with code 0, non-null data and a non-blank access token; a
     * token that still needs a phone is held for binding rather than saved.
     */
    private suspend fun acceptThirdParty(
        resp: com.rennolix.app.core.network.ApiResponse<com.rennolix.app.core.network.TokenPair>,
        provider: LoginProvider,
    ) {
        val pair = resp.data
        if (resp.code == 0 && pair != null && pair.accessToken.isNotBlank()) {
            if (pair.needBindPhone) {
                // The access token is held only in memory; it is not saved
                // to TokenStore until binding succeeds.
                pendingBindingAccess = pair.accessToken
                resendCountdown?.cancel()
                // A fresh UiState wipes any typed phone, code or password so the binding form
                // starts empty, keeping only agreement and the provider name.
                _uiState.update {
                    UiState(
                        mode = LoginMode.BIND_PHONE,
                        agreed = it.agreed,
                        bindingProvider = provider,
                    )
                }
            } else {
                accept(resp)
            }
        } else {
            // Code 0 can reach this branch when data is null or the token is blank, which is why
            // WeChat maps 0 together with 1001.
            val message = when (provider) {
                LoginProvider.ALIPAY -> AlipayLoginErrors.server(resp.code, resp.message)
                LoginProvider.WECHAT -> when (resp.code) {
                    1000 -> "微信授权失败，请重试"
                    1001, 0 -> "微信授权结果无效，请重试"
                    else -> ErrorMessages.messageFor(resp.code, resp.message)
                }
            }
            _uiState.update { it.copy(error = message) }
        }
    }

    /**
     * The snapshot taken here supplies the mode and phone for the request, even if the user edits
     * them before it runs.
     */
    fun sendCode() {
        val state = _uiState.value
        if (!state.canSend) {
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(sending = true, error = null) }
            try {
                val response = if (state.mode == LoginMode.BIND_PHONE) {
                    // If no token is held, checkNotNull throws IllegalStateException, which the
                    // catch below reports as the network error.
                    val access = checkNotNull(pendingBindingAccess)
                    smsApi.sendBindingSmsCode(
                        authorization = "Bearer $access",
                        body = SmsCodeRequest(
                            phone = state.phone,
                            scene = "BIND_PHONE",
                        ),
                    )
                } else {
                    smsApi.sendSmsCode(
                        SmsCodeRequest(
                            phone = state.phone,
                            scene = "LOGIN",
                        ),
                    )
                }
                // Only code 0 starts the resend countdown; any other code keeps sending possible
                // once the flag clears.
                if (response.code == 0) startCountdown()
                else _uiState.update { it.copy(error = authError(response, state)) }
            } catch (_: Exception) {
                _uiState.update { it.copy(error = "网络异常，请稍后重试") }
            } finally {
                _uiState.update { it.copy(sending = false) }
            }
        }
    }

    /**
     * The response from each of the three modes goes through accept, so saving and the success
     * signal happen in one place.
     */
    fun login() {
        val state = _uiState.value
        if (!state.canLogin) {
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                val response = when (state.mode) {
                    LoginMode.SMS -> smsApi.loginBySms(
                        LoginSmsRequest(phone = state.phone, code = state.code),
                    )
                    LoginMode.BIND_PHONE -> {
                        val access = checkNotNull(pendingBindingAccess)
                        smsApi.bindPhone(
                            authorization = "Bearer $access",
                            body = LoginSmsRequest(phone = state.phone, code = state.code),
                        )
                    }
                    LoginMode.PASSWORD -> smsApi.loginByPassword(
                        PasswordAuthRequest(mobile = state.account, password = state.password),
                    )
                }
                accept(response)
            } catch (_: Exception) {
                _uiState.update { it.copy(error = "网络异常，请稍后重试") }
            } finally {
                _uiState.update { it.copy(loading = false) }
            }
        }
    }

    /**
     * Uses the same validity gate as password login but is allowed only in PASSWORD mode.
     */
    fun register() {
        val state = _uiState.value
        if (state.mode != LoginMode.PASSWORD || !state.canLogin) {
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                accept(
                    smsApi.registerByPassword(
                        PasswordAuthRequest(mobile = state.account, password = state.password),
                    ),
                )
            } catch (_: Exception) {
                _uiState.update { it.copy(error = "网络异常，请稍后重试") }
            } finally {
                _uiState.update { it.copy(loading = false) }
            }
        }
    }

    private suspend fun accept(resp: com.rennolix.app.core.network.ApiResponse<com.rennolix.app.core.network.TokenPair>) {
        val pair = resp.data
        // A response still asking for a phone binding is rejected here, since accept is reached
        // from SMS, password and binding flows that should finish with a usable session.
        if (resp.code != 0 || pair == null || pair.accessToken.isBlank() || pair.needBindPhone) {
            _uiState.update { it.copy(error = authError(resp, it)) }
            return
        }
        // The pair is saved before the success signal, so a collector reacting to loginSuccess can
        // read it from TokenStore.
        tokenStore.save(pair, startSession = true)
        pendingBindingAccess = null
        _loginSuccess.tryEmit(Unit)
    }

    /**
     * Order matters: the two binding-mode codes are checked first, then code 0, which here means
     * the server reported success but data was missing or unusable.
     */
    private fun authError(resp: ApiResponse<*>, state: UiState): String = when {
        state.mode == LoginMode.BIND_PHONE && resp.code == 2006 ->
            resp.message?.takeIf(String::isNotBlank) ?: "手机号绑定失败，请重试"
        state.mode == LoginMode.BIND_PHONE && resp.code == 1002 ->
            "${state.bindingProvider?.displayName.orEmpty()}授权已过期，请返回后重新授权"
        resp.code == 0 -> "登录状态确认失败，请重试"
        else -> ErrorMessages.messageFor(resp.code, resp.message)
    }

    /**
     * Emits 60, 59 … 1 one second apart and then 0; any earlier countdown is cancelled so two
     * never update the field at once.
     */
    private fun startCountdown() {
        resendCountdown?.cancel()
        resendCountdown = viewModelScope.launch {
            repeat(RESEND_SECONDS) { index ->
                _uiState.update { it.copy(countdown = RESEND_SECONDS - index) }
                delay(1_000)
            }
            _uiState.update { it.copy(countdown = 0) }
        }
    }

    private companion object {
        const val RESEND_SECONDS = 60
        const val PASSWORD_MIN = 8
        const val PASSWORD_MAX = 64
        /**
         * Accepts 11 digits starting with 1; the same rule checks both the SMS phone and the
         * password account.
         */
        val PHONE_REGEX = Regex("^1\\d{10}$")
        val CODE_REGEX = Regex("^\\d{6}$")

        /**
         * Keeps only digits, strips a leading "0086" or "86" dial code,
         * and caps the result at 11 digits.
         */
        fun normalizeCnMobile(raw: String): String {
            var digits = raw.filter(Char::isDigit)
            digits = when {
                // For input "+86 138 0013 8000" the digits are "8613800138000", 13 long, so "86"
                // is stripped to give "13800138000"; an 11-digit string starting with 86 is kept
                // whole.
                digits.startsWith("0086") && digits.length > 4 -> digits.removePrefix("0086")
                digits.startsWith("86") && digits.length > 11 -> digits.removePrefix("86")
                else -> digits
            }
            return digits.take(11)
        }
    }
}
