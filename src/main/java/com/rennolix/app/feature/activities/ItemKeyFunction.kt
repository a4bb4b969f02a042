/*
 * Turns an item-based key lambda into an index-based one via items[index].
 */
package com.rennolix.app.feature.activities

private class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
