/*
 * Hosts the publication screen and decides where the user lands once publishing finishes.
 * Completion raises an "activity-refresh" counter in the previous entry's saved state, which
 * ActivityRecordsDestination observes as its refresh token. It then pops this screen and makes
 * sure "activity_records" ends up as the current destination.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.activities.ActivityPublicationScreen

internal class ActivityPublicationDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // With no previous entry both saved-state calls are skipped, so the counter is only
        // written when something sits beneath this screen; a stored 2 becomes 3 and an absent
        // value becomes 1.
        ActivityPublicationScreen(
            onBack = { navController.popBackStack() },
            onComplete = {
                val previousEntry = navController.previousBackStackEntry
                // Bump the counter so the previous screen reloads its records.
                val currentRefresh = previousEntry?.savedStateHandle?.get<Long>("activity-refresh") ?: 0L
                previousEntry?.savedStateHandle?.set("activity-refresh", currentRefresh + 1L)
                val previousRoute = previousEntry?.destination?.route
                if (previousRoute == "activity_records") {
                    // Called only when the records list is directly underneath, before the pop
                    // exposes it.
                    navController.refreshActivityList()
                }
                navController.popBackStack()
                if (navController.currentDestination?.route != "activity_records") {
                    // If popping landed somewhere else, such as a detail page, the records route
                    // is pushed on top so completion always ends on the list.
                    navController.navigate("activity_records")
                }
            },
        )
    }
}
