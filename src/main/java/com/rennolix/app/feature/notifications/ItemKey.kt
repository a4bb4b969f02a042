/*
 * Gives a lazy list key for an index by applying the key function to the item there.
 */
package com.rennolix.app.feature.notifications

import com.rennolix.app.core.network.NotificationItem

internal class ItemKey(
    private val key: (NotificationItem) -> Any,
    private val items: List<NotificationItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
