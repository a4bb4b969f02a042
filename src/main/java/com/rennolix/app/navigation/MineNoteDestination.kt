/*
 * Resolves the "key" argument of a back stack entry to a MineNote and shows MineNoteScreen for it.
 * Its callbacks go to back navigation or to routes given as literal strings or built by Routes
 * helpers. A key that resolves to no note pops the back stack instead.
 */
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
    // A missing arguments bundle or "key" entry gives an empty key, which matches no note.
    val noteKey = entry.arguments?.getString("key")
    val note = MineNote.fromKey(noteKey.orEmpty())
    if (note == null) {
        // Unknown note key: leave the screen right away
        LaunchedEffect(Unit) {
            // Keying LaunchedEffect on Unit runs the pop once when this branch enters composition,
            // not on every recomposition.
            navController.popBackStack()
        }
    } else {
        // onListing and onOrder pass the id they receive to Routes builders, while the other
        // targets are fixed route strings.
        MineNoteScreen(
            note = note,
            onBack = { navController.popBackStack() },
            onOrders = { navController.navigate("orders") },
            onFeedback = { navController.navigate("feedback") },
            onListing = { id -> navController.navigate(Routes.listing(id)) },
            onOrder = { navController.navigate(Routes.order(it)) },
            onMarket = { navController.navigate("market") },
        )
    }
}
