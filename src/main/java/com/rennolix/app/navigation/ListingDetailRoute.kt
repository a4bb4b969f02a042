/*
 * Hosts ListingDetailScreen as a navigation destination and turns its callbacks into calls on the
 * shared NavHostController. Back pops the stack, a created order opens its order route, and
 * onOpenDm pushes the dm route.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.market.ListingDetailScreen

internal class ListingDetailRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        ListingDetailScreen(
            onBack = { navController.popBackStack() },
            onCreated = {
                navController.navigate(Routes.order(it)) {
                    // Entries above the market route pattern are popped before the order route is
                    // pushed, so back from the order returns to market rather than this detail
                    // screen. Market itself stays because inclusive is not set.
                    popUpTo("market?keyword={keyword}")
                }
            },
            onOpenDm = { navController.navigate(Routes.dm(it)) }
        )
    }
}
