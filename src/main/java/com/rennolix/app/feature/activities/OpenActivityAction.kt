/*
 * Function object that opens an activity by passing the captured item's publicId to the given
 * callback.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityItem

internal class OpenActivityAction(
    private val onOpenActivity: (String) -> Unit,
    private val item: ActivityItem,
) : () -> Unit {

    override fun invoke() {
        onOpenActivity(item.publicId)
    }
}
