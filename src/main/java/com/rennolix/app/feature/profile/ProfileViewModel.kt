package com.rennolix.app.feature.profile

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import com.rennolix.app.core.activityViewModelStoreOwner

/** 以 Activity 为作用域获取 ProfileViewModel */
@Composable
fun rememberProfileViewModel(): ProfileViewModel {
    val owner = activityViewModelStoreOwner()
    return hiltViewModel<ProfileViewModel>(viewModelStoreOwner = owner)
}

/**
 * A blank or whitespace-only nickname falls back to the placeholder when ready, and to "…"
 * otherwise.
 */
fun profileDisplayName(nickname: String, ready: Boolean): String {
    val trimmed = nickname.trim()
    return when {
        trimmed.isNotEmpty() -> trimmed
        ready -> "未设置昵称"
        else -> "…"
    }
}
