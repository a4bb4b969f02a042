/*
 * Renders the friend request at a list index as a FriendRequestRow. The accept and reject
 * callbacks are bound to that specific request. The cast fails if the entry is not a
 * FriendRequestItem.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rennolix.app.feature.friend.FriendRequestItem

private class FriendRequestItemContent(
    private val items: List<Any?>,
    private val onAccept: (FriendRequestItem) -> Unit,
    private val onReject: (FriendRequestItem) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index] as FriendRequestItem
        FriendRequestRow(item, { onAccept(item) }, { onReject(item) })
    }
}
