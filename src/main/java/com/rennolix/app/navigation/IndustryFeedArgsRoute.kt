package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennolix.app.feature.industry.IndustryBrowseFilter
import com.rennolix.app.feature.industry.IndustryFeedScreen

/**
 * Feed opened with a preset filter taken from the route arguments. It opens scrolled to the top
 * and does not set showBottomBar.
 */
internal class IndustryFeedArgsRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The arguments bundle can be null. In that case every text field of the filter is empty
        // and following is false.
        val args = backStackEntry.arguments
        IndustryFeedScreen(
            onBack = { navController.popBackStack() },
            onManageTopics = { navController.navigate("industry/preferences") },
            onOpenItem = { itemId -> navController.navigate(Routes.industryItem(itemId)) },
            openEntryScrollTop = true,
            // Missing route arguments fall back to an empty filter value
            initialSourceFilter = IndustryBrowseFilter(
                section = args?.getString("section").orEmpty(),
                industry = args?.getString("industry").orEmpty(),
                topic = args?.getString("topic").orEmpty(),
                region = args?.getString("region").orEmpty(),
                following = args?.getBoolean("following") ?: false,
            ),
        )
    }
}
