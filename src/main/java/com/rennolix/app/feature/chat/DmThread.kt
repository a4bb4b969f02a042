/*
 * Compose-observable state for one peer's thread: loaded messages, pending sends, paging cursor,
 * read markers and load status; only after is a plain field, so changing it triggers no
 * recomposition.
 */
package com.rennolix.app.feature.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** All the mutable state belonging to one peer's thread. */
internal class DmThread {
    val messages = mutableStateListOf<DmMessage>()
    val pending = mutableStateListOf<DmPending>()
    var nextBefore by mutableStateOf<Long?>(null)
    var peerReadThrough by mutableStateOf(0L)
    var readThrough by mutableStateOf(0L)
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)

    internal var after: Long? = null
}
