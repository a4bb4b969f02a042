/*
 * Turns an item-based content-type function into an index-based one by passing items[index] to it.
 */
package com.rennolix.app.feature.activities

private class ActivityChatSuggestionsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
