package com.rennolix.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy list item for the four quick links. It keeps no state and passes its callbacks straight
 * through.
 */
internal class QuickLinksItem(
    private val onOpenEnterpriseProjects: () -> Unit,
    private val onOpenActivities: () -> Unit,
    private val onOpenMarket: () -> Unit,
    private val onOpenDemand: () -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing changed and the composer may skip this item.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1994690071,
                changed,
                -1,
                "com.rennolix.app.feature.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:220)"
            )
        }
        // These are positional, so their order must match HomeQuickLinks: enterprise projects,
        // activities, market, demand. Swapping two would send a link to the wrong screen.
        HomeQuickLinks(onOpenEnterpriseProjects, onOpenActivities, onOpenMarket, onOpenDemand, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
