/*
 * Maps a list index to key applied to items at that index; an out-of-range index throws.
 */
package com.rennolix.app.feature.agent

private class ItemKeyMapper(private val key: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key.invoke(item)
    }
}
