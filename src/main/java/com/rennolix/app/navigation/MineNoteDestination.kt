package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.profile.MineNote
import com.rennolix.app.feature.profile.MineNoteScreen

@Composable
fun AnimatedContentScope.MineNoteDestination(
    entry: NavBackStackEntry,
    navController: NavHostController,
) {
    // A missing arguments bundle or "key" entry passes null to fromKey.
    val noteKey = entry.arguments?.getString("key")
    val note = MineNote.fromKey(noteKey)
    if (note == null) {
        // Unknown note key: leave the screen right away
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
    } else {
        MineNoteScreen(
            note = note,
            onBack = { navController.popBackStack() },
            onOpenOrders = { navController.navigate("orders") },
            onOpenFeedback = { navController.navigate("feedback") },
            onOpenListing = { id -> navController.navigate(Routes.listing(id)) },
            onOpenOrderDetail = { navController.navigate(Routes.order(it)) },
            onOpenMall = { navController.navigate("market") },
        )
    }
}
