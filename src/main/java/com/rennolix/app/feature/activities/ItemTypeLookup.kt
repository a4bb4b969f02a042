/*
 * Adapts a content-type function and an item list into an index-to-type lookup, whose result may
 * be null.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityItem

private class ItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<ActivityItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
