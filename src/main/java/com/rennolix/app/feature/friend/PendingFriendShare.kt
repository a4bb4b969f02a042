/*
 * Holds at most one pending share token in a StateFlow: offer overwrites any earlier token, clear
 * resets it to null, and collectors of token see each change.
 */
package com.rennolix.app.feature.friend

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 进程内单格中转:暂存一个待处理的好友分享 token,用完即清。
 * 覆盖写入 → 后来的 token 替换前一个。
 */
object PendingFriendShare {
    private val tokenState = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = tokenState.asStateFlow()

    fun offer(token: String) {
        tokenState.value = token
    }

    fun clear() {
        tokenState.value = null
    }
}
