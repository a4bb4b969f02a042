/*
 * Adapts an item-based key function to index lookup over sessions.
 */
package com.rennolix.app.feature.chat

private class SessionKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
