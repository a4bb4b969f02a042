/*
 * Turns an item-based contentType lambda into an index-based one by reading items[index].
 */
package com.rennolix.app.feature.activities

private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
