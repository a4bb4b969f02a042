/*
 * Wires the activity feed screen to navigation: each ActivitiesScreen callback becomes a
 * NavHostController call, and a refresh counter read from this back stack entry's saved state is
 * passed down as refreshVersion. Another screen can make the feed reload by writing a new value
 * under "activity-refresh" in this entry's saved state.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.activities.ActivitiesScreen

/** Activity feed. */
internal class ActivitiesRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Starts at 0L when the key is absent; collectAsStateWithLifecycle pauses collection while
        // the lifecycle is below STARTED, and each new value recomposes the screen.
        val refreshTrigger by
        entry.savedStateHandle.getStateFlow("activity-refresh", 0L)
            .collectAsStateWithLifecycle()
        // Each lambda is remembered with navController as the key, so the screen gets the same
        // callback instance across recompositions until the controller changes.
        ActivitiesScreen(
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenActivity = remember(navController) {
                { publicId -> navController.navigate(Routes.activityDetail(publicId)) }
            },
            onCitySelect = remember(navController) {
                { city -> navController.navigate(Routes.publishActivity(city)) }
            },
            onMyActivities = remember(navController) {
                { navController.navigate("activity_records") }
            },
            refreshVersion = refreshTrigger,
        )
    }
}
