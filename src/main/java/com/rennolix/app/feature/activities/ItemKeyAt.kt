/*
 * Maps a list index to its item's key by applying key.
 */
package com.rennolix.app.feature.activities

private class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
