/*
 * Shows the industry topic preferences route, whose only navigation is popping back to the
 * previous entry.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.industry.IndustryPreferencesRoute

internal class IndustryPreferencesDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The back stack entry is not read, so this route takes no arguments.
        IndustryPreferencesRoute(
            onBack = { navController.popBackStack() },
        )
    }
}
