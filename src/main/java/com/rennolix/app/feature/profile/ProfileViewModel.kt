/*
 * Keeps the profile screen's state in a single StateFlow of UiState, fed from two sources:
 * nickname and phone streamed from ProfileStore, and user records returned by the API. Refresh,
 * avatar upload, nickname save and id save each launch in viewModelScope, and successful records
 * go through applyRemote. A session counter is bumped whenever TokenStore reports signed-out, so
 * requests started earlier drop their results. A separate avatar counter stops an older profile
 * response from overwriting a freshly uploaded avatar. rememberProfileViewModel ties one instance
 * to the owner from activityViewModelStoreOwner so screens share it.
 */
package com.rennolix.app.feature.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.activityViewModelStoreOwner
import com.rennolix.app.core.data.ProfileStore
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.SetRennolixIdRequest
import com.rennolix.app.core.network.UserPatchRequest
import com.rennolix.app.core.network.UserProfile
import com.rennolix.app.core.network.resolveAvatarUrl
import com.rennolix.app.core.push.IndustryPushConsent
import com.rennolix.app.feature.friend.CreateShareRequest
import com.rennolix.app.feature.friend.FriendApi
import com.rennolix.app.feature.friend.FriendShareLinks
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** 以 Activity 为作用域获取 ProfileViewModel */
@Composable
fun rememberProfileViewModel(): ProfileViewModel {
    // Composables asking under the same store owner get one shared instance instead of one per
    // call site.
    val owner = activityViewModelStoreOwner()
    return hiltViewModel<ProfileViewModel>(viewModelStoreOwner = owner)
}

/**
 * With a blank nickname, ready decides between the unset placeholder and an ellipsis. For example
 * ("  Ann ", false) gives "Ann", ("  ", true) gives "未设置昵称", and ("  ", false) gives "…".
 */
fun profileDisplayName(nickname: String, ready: Boolean): String {
    val trimmed = nickname.trim()
    return when {
        trimmed.isNotEmpty() -> trimmed
        ready -> "未设置昵称"
        else -> "…"
    }
}

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val apiService: ApiService,
    private val friendApi: FriendApi,
    private val tokenStore: TokenStore,
    private val profileStore: ProfileStore,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * pendingAvatar is an image picked but not yet uploaded. profileReady turns true only in
     * applyRemote. realnameStatus stays "NONE" and rennolixIdCanChange stays true until a server
     * record replaces them.
     */
    data class UiState(
        val nickname: String = "",
        val phone: String = "",
        val avatarUrl: String? = null,
        val pendingAvatar: Uri? = null,
        val avatarUploading: Boolean = false,
        val avatarMessage: String? = null,
        val profileReady: Boolean = false,
        val profileLoading: Boolean = false,
        val profileError: String? = null,
        val saving: Boolean = false,
        val saveMessage: String? = null,
        val rennolixId: String? = null,
        val rennolixIdHint: String = "",
        val rennolixIdCanChange: Boolean = true,
        val savingRennolixId: Boolean = false,
        val notice: String? = null,
        val realnameStatus: String = "NONE",
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()
    // Bumped on sign-out so that results of requests from the previous session are dropped.
    private var sessionRevision = 0L
    /**
     * Incremented on each successful upload. Refresh and save capture it, so a response started
     * before the upload keeps the new avatarUrl.
     */
    private var avatarRevision = 0L
    /**
     * Held so that sign-out can cancel an upload that is still running.
     */
    private var avatarUploadJob: Job? = null

    init {
        // Saving into ProfileStore therefore updates the screen through this collector as well as
        // through applyRemote.
        viewModelScope.launch {
            profileStore.nickname.collect { nickname ->
                _uiState.update { it.copy(nickname = nickname) }
            }
        }
        viewModelScope.launch {
            profileStore.phone.collect { phone ->
                _uiState.update { it.copy(phone = phone) }
            }
        }
        viewModelScope.launch {
            // distinctUntilChanged keeps repeated equal values from causing a second refresh or
            // reset. On sign-out the revision is bumped first so late results are ignored. The
            // upload is then cancelled and the state is reset to defaults, which also clears
            // profileLoading and avatarUploading for the next sign-in.
            tokenStore.hasToken.distinctUntilChanged().collect { signedIn ->
                if (signedIn) {
                    refreshProfile()
                } else {
                    sessionRevision += 1
                    avatarUploadJob?.cancel()
                    _uiState.value = UiState()
                }
            }
        }
    }

    fun consumeNotice() {
        _uiState.update { it.copy(notice = null) }
    }

    fun refreshProfile() {
        // One refresh at a time; calls made while one is in flight return silently.
        if (_uiState.value.profileLoading) return
        // Both counters are captured before the request so the checks below can tell whether a
        // sign-out or an upload happened meanwhile.
        val revision = sessionRevision
        val avatarRevisionAtRequest = avatarRevision
        _uiState.update { it.copy(profileLoading = true, profileError = null) }
        viewModelScope.launch {
            try {
                val response = apiService.getMe()
                // The session may have ended while getMe was suspended; its result then belongs to
                // nobody.
                if (revision != sessionRevision) return@launch
                val user = response.data
                if (response.code == 0 && user != null) {
                    applyRemote(user, persistNickname = true, avatarRevisionAtRequest, revision)
                } else {
                    _uiState.update {
                        it.copy(profileError = ErrorMessages.messageFor(response.code, response.message))
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (e: Exception) {
                if (revision == sessionRevision) {
                    _uiState.update { it.copy(profileError = "网络异常，请稍后重试") }
                }
            } finally {
                // Only the session that started the load clears its flag; after sign-out the reset
                // has already done it.
                if (revision == sessionRevision) {
                    _uiState.update { it.copy(profileLoading = false) }
                }
            }
        }
    }

    fun selectAvatar(uri: Uri?) {
        // Ignored during an upload so the image being sent cannot be swapped; a null uri clears
        // the pick.
        if (_uiState.value.avatarUploading) return
        _uiState.update { it.copy(pendingAvatar = uri, avatarMessage = null) }
    }

    fun uploadAvatar() {
        // Without a picked image there is nothing to send; the avatarUploading guard prevents
        // parallel uploads.
        val uri = _uiState.value.pendingAvatar ?: return
        if (_uiState.value.avatarUploading) return
        val revision = sessionRevision
        _uiState.update { it.copy(avatarUploading = true, avatarMessage = null) }
        avatarUploadJob = viewModelScope.launch {
            try {
                val jpegBytes = context.contentResolver.avatarJpeg(uri)
                // Session is checked after each suspension, here after reading the image and again
                // after the upload call.
                if (revision != sessionRevision) return@launch
                val body = jpegBytes.toRequestBody("image/jpeg".toMediaType())
                // Sent as multipart field "file" with file name "avatar.jpg" and type image/jpeg.
                val part = MultipartBody.Part.createFormData("file", "avatar.jpg", body)
                val response = apiService.replaceAvatar(part)
                if (revision != sessionRevision) return@launch
                val avatarUrl = response.data?.avatarUrl
                // Success needs code 0 and a URL that resolveAvatarUrl turns into a non-null
                // value; code 0 without one falls into the error branch.
                if (response.code == 0 && resolveAvatarUrl(avatarUrl) != null) {
                    avatarRevision += 1
                    _uiState.update {
                        // Clearing pendingAvatar ends the pick only on success; on failure the
                        // pick stays so the user can retry.
                        it.copy(avatarUrl = avatarUrl, pendingAvatar = null, avatarMessage = "头像已更新")
                    }
                } else {
                    // Code 0 here means no usable URL came back, 1007 and 1008 get their own
                    // review messages, and other codes go through ErrorMessages.
                    val message = when (response.code) {
                        0 -> "服务器未返回头像，请重试"
                        1007 -> "头像未通过内容审核，请更换图片"
                        1008 -> "头像暂时无法完成审核，请稍后重试"
                        else -> ErrorMessages.messageFor(response.code, response.message)
                    }
                    setAvatarError(message)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: InvalidAvatarImage) {
                if (revision == sessionRevision) {
                    setAvatarError(error.message ?: "无法读取这张图片，请重新选择")
                }
            } catch (e: Exception) {
                if (revision == sessionRevision) {
                    setAvatarError("头像上传失败，请稍后重试")
                }
            } finally {
                if (revision == sessionRevision) {
                    _uiState.update { it.copy(avatarUploading = false) }
                }
            }
        }
    }

    private fun setAvatarError(message: String) {
        _uiState.update { it.copy(avatarMessage = message) }
    }

    fun saveNickname(raw: String) {
        val nickname = raw.trim()
        // Rejected silently with no message: blank after trimming, longer than MAX_NICKNAME, or a
        // save already running. "  Ann  " is sent as "Ann".
        if (nickname.isEmpty() || nickname.length > MAX_NICKNAME || _uiState.value.saving) return
        val revision = sessionRevision
        val avatarRevisionAtRequest = avatarRevision
        viewModelScope.launch {
            _uiState.update { it.copy(saving = true, saveMessage = null) }
            val ok = try {
                val response = apiService.patchMe(UserPatchRequest(nickname))
                if (revision != sessionRevision) return@launch
                val user = response.data
                val accepted = response.code == 0
                if (accepted && user != null) {
                    // persistNickname is false because the typed nickname is written to the store
                    // below, and only when the save is accepted.
                    applyRemote(user, persistNickname = false, avatarRevisionAtRequest, revision)
                }
                // Acceptance depends on code 0 alone; a missing user record still counts as saved.
                accepted
            } catch (e: Exception) {
                false
            }
            // After sign-out, neither the store nor the state is touched.
            if (revision != sessionRevision) return@launch
            // Stores the locally trimmed nickname, not the server's echo.
            if (ok) profileStore.saveNickname(nickname)
            _uiState.update {
                it.copy(
                    saving = false,
                    saveMessage = if (ok) "已保存到账号" else "保存失败，请稍后重试",
                )
            }
        }
    }

    fun saveRennolixId(raw: String, confirmedChange: Boolean, onSaved: () -> Unit) {
        // A non-blank current id means this call changes it rather than setting it for the first
        // time.
        val changing = !_uiState.value.rennolixId.isNullOrBlank()
        // When the policy rejects the combination, only a notice asking for confirmation is shown
        // and no request is sent.
        if (!RennolixIdSubmitPolicy.allow(changing, confirmedChange)) {
            _uiState.update { it.copy(notice = "修改账号前需要确认。一年只能修改一次，确认后将消耗本次机会。") }
            return
        }
        val revision = sessionRevision
        val avatarRevisionAtRequest = avatarRevision
        viewModelScope.launch {
            _uiState.update { it.copy(savingRennolixId = true) }
            try {
                val response = apiService.setRennolixId(SetRennolixIdRequest(raw.trim()))
                if (revision != sessionRevision) return@launch
                val user = response.data
                if (response.code == 0 && user != null) {
                    // persistNickname is true so a nickname returned with the record is also
                    // written to the store.
                    applyRemote(user, persistNickname = true, avatarRevisionAtRequest, revision)
                    _uiState.update {
                        it.copy(
                            savingRennolixId = false,
                            notice = if (changing) "账号已修改" else "账号已设置",
                        )
                    }
                    // Called only on success, after the state already shows the new id and notice.
                    onSaved()
                } else {
                    _uiState.update {
                        it.copy(
                            savingRennolixId = false,
                            notice = AccountText.display(ErrorMessages.messageFor(response.code, response.message)),
                        )
                    }
                }
            } catch (e: Exception) {
                // savingRennolixId is reset in each branch; with no finally, a session change
                // relies on the sign-out reset.
                if (revision == sessionRevision) {
                    _uiState.update { it.copy(savingRennolixId = false, notice = "网络异常，请稍后重试") }
                }
            }
        }
    }

    /**
     * Not tied to a session; on success onReady receives the text from FriendShareLinks.message,
     * and otherwise the failure appears as a notice.
     */
    fun shareMyself(onReady: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = friendApi.createShare(CreateShareRequest())
                val share = response.data
                if (response.code == 0 && share != null) onReady(FriendShareLinks.message(share))
                else _uiState.update {
                    it.copy(notice = ErrorMessages.messageFor(response.code, response.message))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(notice = "网络异常，请稍后重试") }
            }
        }
    }

    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // The push consent hook runs while the token is still stored; token and profile are
            // cleared next, and onDone runs only after both.
            IndustryPushConsent.beforeLogout()
            tokenStore.clear()
            profileStore.clear()
            onDone()
        }
    }

    /**
     * Blank server nickname or phone keeps the current value. Store writes happen before the
     * session check, which runs again because those writes suspend.
     */
    private suspend fun applyRemote(
        profile: UserProfile,
        persistNickname: Boolean,
        avatarRevisionAtRequest: Long,
        revisionAtRequest: Long,
    ) {
        val nickname = profile.nickname?.trim().orEmpty()
        if (persistNickname && nickname.isNotEmpty()) {
            profileStore.saveNickname(nickname)
        }
        val phone = profile.phone?.trim().orEmpty()
        if (phone.isNotEmpty()) {
            profileStore.savePhone(phone)
        }
        if (revisionAtRequest != sessionRevision) return
        _uiState.update {
            it.copy(
                nickname = nickname.ifEmpty { it.nickname },
                phone = phone.ifEmpty { it.phone },
                avatarUrl = if (avatarRevisionAtRequest == avatarRevision) profile.avatarUrl else it.avatarUrl,
                profileReady = true,
                profileError = null,
                rennolixId = profile.rennolixId,
                rennolixIdHint = profile.rennolixIdHint,
                rennolixIdCanChange = profile.rennolixIdCanChange,
                realnameStatus = profile.realnameStatus,
            )
        }
    }

    companion object {
        /**
         * Upper bound for saveNickname, counted in String.length (UTF-16 units) after trimming.
         */
        const val MAX_NICKNAME = 64
    }
}
