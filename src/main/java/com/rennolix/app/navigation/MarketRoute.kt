/*
 * Wires MarketScreen's callbacks to navigation: opening a listing goes to the route built by
 * Routes.listing, and publishing goes to the fixed "publish" route.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.market.MarketScreen

internal class MarketRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembering the lambdas on navController gives MarketScreen stable callbacks that are
        // recreated only when the controller instance changes.
        MarketScreen(
            onOpenListing = remember(navController) {
                { listingId -> navController.navigate(Routes.listing(listingId)) }
            },
            onPublish = remember(navController) { { navController.navigate("publish") } },
        )
    }
}
