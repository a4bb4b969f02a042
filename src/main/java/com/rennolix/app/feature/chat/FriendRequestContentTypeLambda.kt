/*
 * Wraps an item-based content-type function so friend requests are looked up by index.
 */
package com.rennolix.app.feature.chat

private class FriendRequestContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
