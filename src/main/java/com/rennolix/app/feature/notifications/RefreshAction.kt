/*
 * Adapts the view model's refresh call to a plain callback with no arguments.
 */
package com.rennolix.app.feature.notifications

internal class RefreshAction(private val viewModel: NotificationViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
