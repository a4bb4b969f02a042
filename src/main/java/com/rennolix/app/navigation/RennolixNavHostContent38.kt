/*
 * Hosts the listing publish form. Finishing pops back to the previous entry, and the real-name
 * callback navigates to the "realname" route.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.market.PublishListingScreen

internal class RennolixNavHostContent38(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both callbacks are remembered per navController, so the form gets stable lambdas across
        // recompositions.
        PublishListingScreen(
            onDone = remember(navController) { { navController.popBackStack() } },
            onOpenRealname = remember(navController) { { navController.navigate("realname") } }
        )
    }
}
