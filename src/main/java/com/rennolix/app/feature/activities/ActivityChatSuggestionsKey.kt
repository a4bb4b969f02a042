/*
 * Turns an item-based key function into an index-based one through items[index].
 */
package com.rennolix.app.feature.activities

private class ActivityChatSuggestionsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
