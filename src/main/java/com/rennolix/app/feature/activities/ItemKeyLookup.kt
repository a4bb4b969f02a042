/*
 * Adapts a key function and an item list into an index-to-key lookup; an out-of-range index throws
 * from the list.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityItem

private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<ActivityItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
