/*
 * Wires the place detail screen into navigation: it reads the "id" argument from the back stack
 * entry, pops the stack on back, and pushes the activity detail route for whichever public id the
 * screen reports.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.activities.ActivityPlaceDetailScreen

internal class ActivityPlaceDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or "id" key reaches the screen as an empty string rather than
        // null.
        ActivityPlaceDetailScreen(
            id = backStackEntry.arguments?.getString("id").orEmpty(),
            onBack = { navController.popBackStack() },
            onOpenActivity = { publicId ->
                navController.navigate(Routes.activityDetail(publicId))
            },
        )
    }
}
