/*
 * Adapts a navigation destination to IndustryFeedScreen by turning each screen callback into a
 * NavHostController call: pop back, open the preferences route, or open an item or filtered
 * sources through Routes builders.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennolix.app.feature.industry.IndustryFeedScreen

internal class IndustryFeedScreenRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // No initialSourceFilter is passed here, unlike the argument-driven route, and the bottom
        // bar is shown.
        IndustryFeedScreen(
            onBack = { navController.popBackStack() },
            onManageTopics = { navController.navigate("industry/preferences") },
            onOpenItem = { itemId -> navController.navigate(Routes.industryItem(itemId)) },
            showBottomBar = true,
            onOpenFilteredSources = { navController.navigate(Routes.allOpportunitySources(it)) },
        )
    }
}
