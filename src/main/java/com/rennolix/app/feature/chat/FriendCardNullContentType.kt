/*
 * Content-type function that returns null for every friend-card item.
 */
package com.rennolix.app.feature.chat

private object FriendCardNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
