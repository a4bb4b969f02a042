/*
 * Hosts OrderListScreen as a destination. Opening an order pushes its order route on top of this
 * list, so back from the order returns here. The screen's own back callback pops the current
 * entry.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.order.OrderListScreen

internal class OrderListRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        OrderListScreen(
            onOpenOrder = { navController.navigate(Routes.order(it)) },
            onBack = { navController.popBackStack() }
        )
    }
}
