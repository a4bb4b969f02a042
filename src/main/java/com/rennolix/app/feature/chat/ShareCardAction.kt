/*
 * Click handler that passes the bound friend card's userId to onShare.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.feature.friend.FriendCard

internal class ShareCardAction(
    private val onShare: (Long) -> Unit,
    private val contact: FriendCard
) : () -> Unit {
    override fun invoke() = onShare(contact.userId)
}
