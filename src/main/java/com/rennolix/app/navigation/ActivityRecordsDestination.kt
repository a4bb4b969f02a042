/*
 * Shows the activity records list and feeds it a refresh token from this entry's saved state.
 * Screens pushed above it bump "activity-refresh" through previousBackStackEntry, and the new
 * value reaches the list as its key. Edit, open and change callbacks map onto publish, detail and
 * list-refresh navigation.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.activities.ActivityRecordsScreen

internal class ActivityRecordsDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The flow starts at 0L until another screen writes the key, and it is collected only
        // while the lifecycle is at least started.
        val refreshToken by backStackEntry.savedStateHandle
            .getStateFlow("activity-refresh", 0L)
            .collectAsStateWithLifecycle()
        // A change in key, for example from 0 to 1 after a publish, is how the screen learns to
        // reload its records.
        ActivityRecordsScreen(
            onBack = { navController.popBackStack() },
            onEdit = { city, publicId ->
                navController.navigate(Routes.publishActivity(city, publicId))
            },
            onOpen = { publicId ->
                navController.navigate(Routes.activityDetail(publicId))
            },
            onChanged = { navController.refreshActivityList() },
            key = refreshToken,
        )
    }
}
