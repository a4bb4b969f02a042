/*
 * Connects DemandScreen to navigation: Back pops the stack, and a search query opens the route
 * built by Routes.marketSearch.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.market.DemandScreen

internal class DemandRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Callbacks are remembered per navController, so they keep their identity across
        // recompositions and are rebuilt only for a new controller.
        DemandScreen(
            onBack = remember(navController) { { navController.popBackStack() } },
            onSearch = remember(navController) {
                { query -> navController.navigate(Routes.marketSearch(query)) }
            },
        )
    }
}
