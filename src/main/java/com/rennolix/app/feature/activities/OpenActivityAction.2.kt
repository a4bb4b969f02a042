package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityItem

/**
 * Passes the item's publicId to the callback when invoked.
 */
private class OpenActivityAction(
    private val onOpenActivity: (String) -> Unit,
    private val item: ActivityItem,
) : () -> Unit {
    override fun invoke() {
        onOpenActivity(item.publicId)
    }
}
