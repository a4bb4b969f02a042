/*
 * Binds the order route to OrderDetailScreen and maps its callbacks to routes for back, real-name
 * verification, direct messages, and audio or video calls, each keyed by the order id the screen
 * passes in.
 */
package com.rennolix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.rennolix.app.feature.order.OrderDetailScreen
import java.util.UUID

fun NavGraphBuilder.OrderDetailDestination(navController: NavHostController) {
    // The back stack entry is ignored, so nothing here reads route arguments.
    composable(Routes.ORDER) { _ ->
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        val onRealName: () -> Unit =
            { navController.navigate("realname"); Unit }
        val onDirectMessage: (Long) -> Unit = { id ->
            navController.navigate(Routes.dm("order:$id")); Unit
        }
        // Each tap makes a fresh random UUID, so two calls on order 42 get distinct identifiers
        // while sharing the "order-42" string.
        val onAudioCall: (Long, String) -> Unit = { id, title ->
            navController.navigate(
                Routes.call("audio", title, "order-$id", id, UUID.randomUUID().toString())
            ); Unit
        }
        val onVideoCall: (Long, String) -> Unit = { id, title ->
            navController.navigate(
                Routes.call("video", title, "order-$id", id, UUID.randomUUID().toString())
            ); Unit
        }
        OrderDetailScreen(
            onBack = onBack,
            onRealName = onRealName,
            onDirectMessage = onDirectMessage,
            onAudioCall = onAudioCall,
            onVideoCall = onVideoCall
        )
    }
}
