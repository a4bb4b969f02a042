/*
 * Looks up the item at a lazy list index in the captured list and returns its content type.
 */
package com.rennolix.app.feature.notifications

import com.rennolix.app.core.network.NotificationItem

internal class ItemContentType(
    private val contentType: (NotificationItem) -> Any?,
    private val items: List<NotificationItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
