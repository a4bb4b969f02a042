/*
 * Shows one industry item, taking its id from the route arguments and wiring back and
 * activity-detail navigation.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.industry.IndustryDetailScreen

internal class RennolixNavHostContent30(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing id argument becomes an empty string instead of null, so the screen always
        // receives a String.
        val id = entry.arguments?.getString("id").orEmpty()
        IndustryDetailScreen(
            id = id,
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenActivity = remember(navController) { { a -> navController.navigate(Routes.activityDetail(a)) } }
        )
    }
}
