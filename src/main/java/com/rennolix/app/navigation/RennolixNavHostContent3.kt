/*
 * Builds the personal-space destination. It reads a refresh counter from the back-stack entry's
 * saved state and hands it, along with the nav controller and starting tab, to
 * personalSpaceContent. PersonalSpace then renders the result.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class RennolixNavHostContent3(
    private val navController: NavHostController,
    private val initialTab: MainTab
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Refresh signal written into the saved state by other destinations.
        val activityRefresh: State<Long> = entry.savedStateHandle.getStateFlow("activity-refresh", 0L)
            .collectAsStateWithLifecycle()
        // The State itself is passed rather than its value, so the read happens inside
        // personalSpaceContent. Collection runs only while the lifecycle is at least started, and
        // an entry that never had the key reads 0L.
        PersonalSpace(
            nav = navController,
            content = personalSpaceContent(navController, initialTab, activityRefresh)
        )
    }
}
