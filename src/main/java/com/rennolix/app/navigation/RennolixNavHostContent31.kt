/*
 * Hosts the notification list and turns each kind of notification tap into navigation. Back pops
 * the stack, while activities, orders, activity messages and industry items each open their own
 * route.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.notifications.NotificationScreen

internal class RennolixNavHostContent31(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Each callback is remembered against navController, so recompositions give
        // NotificationScreen the same lambda instances until the controller changes. Message taps
        // pass the message id into the chat route, where the chat destination reads it as its
        // initial message.
        NotificationScreen(
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenActivity = remember(navController) { { publicId -> navController.navigate(Routes.activityDetail(publicId)) } },
            onOpenOrder = remember(navController) { { orderId -> navController.navigate(Routes.order(orderId)) } },
            onOpenActivityMessage = remember(navController) { { publicId, messageId ->
                navController.navigate(Routes.activityChat(publicId, "", messageId))
            } },
            onOpenIndustry = remember(navController) { { id -> navController.navigate(Routes.industryItem(id)) } }
        )
    }
}
