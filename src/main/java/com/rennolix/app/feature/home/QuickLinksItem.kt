/*
 * Lazy-list item that shows HomeQuickLinks and passes its four navigation callbacks straight
 * through.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class QuickLinksItem(
    private val onOpenEnterpriseProjects: () -> Unit,
    private val onOpenActivities: () -> Unit,
    private val onOpenMarket: () -> Unit,
    private val onOpenDemand: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Arguments are positional, so their order must match HomeQuickLinks' parameter order.
        HomeQuickLinks(onOpenEnterpriseProjects, onOpenActivities, onOpenMarket, onOpenDemand)
    }
}
