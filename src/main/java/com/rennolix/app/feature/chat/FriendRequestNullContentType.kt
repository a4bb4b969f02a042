/*
 * Content-type function that returns null for every friend-request item.
 */
package com.rennolix.app.feature.chat

private object FriendRequestNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
