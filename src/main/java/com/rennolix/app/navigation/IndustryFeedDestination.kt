/*
 * Shows the industry feed, opening at the section named in the "section" argument, and sends topic
 * management and article taps to their routes. RefreshIndustryLocation is composed just before the
 * feed screen on every composition of this destination.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.industry.IndustryFeedScreen
import com.rennolix.app.feature.industry.RefreshIndustryLocation

internal class IndustryFeedDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Composed here so it takes part whenever this destination is shown, ahead of the feed in
        // the same composition.
        RefreshIndustryLocation()
        // A missing "section" argument is passed as an empty initialSectionKey.
        IndustryFeedScreen(
            onBack = { navController.popBackStack() },
            onManageTopics = { navController.navigate("industry/preferences") },
            onOpenItem = { articleId -> navController.navigate(Routes.industryItem(articleId)) },
            initialSectionKey = backStackEntry.arguments?.getString("section").orEmpty(),
        )
    }
}
