/*
 * Registers the activity favorites screen and turns its three callbacks into navigation: back pops
 * the stack, an activity id opens that activity's detail route, and service favorites opens the
 * mine-note route.
 */
package com.rennolix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.rennolix.app.feature.activities.ActivityFavoritesScreen
import com.rennolix.app.feature.profile.MineNote

fun NavGraphBuilder.ActivityFavoritesDestination(navController: NavHostController) {
    composable(Routes.ACTIVITY_FAVORITES) {
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        val onActivityDetail: (String) -> Unit = { id ->
            navController.navigate(Routes.activityDetail(id)); Unit
        }
        // Service favorites have no route of their own; they reuse the mine-note route keyed by
        // MineNote.FAVORITES.key.
        val onFavorites: () -> Unit =
            { navController.navigate(Routes.mineNote(MineNote.FAVORITES.key)); Unit }
        ActivityFavoritesScreen(
            onBack = onBack,
            onOpenActivity = onActivityDetail,
            onOpenServiceFavorites = onFavorites
        )
    }
}
