/*
 * Registers the ID editor under a bare string route instead of a Routes constant, so renaming it
 * also means changing ProfileEditDestination; back only pops the stack.
 */
package com.rennolix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.rennolix.app.feature.profile.RennolixIdEditRoute

fun NavGraphBuilder.RennolixIdEditDestination(navController: NavHostController) {
    composable("rennolix_id") {
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        RennolixIdEditRoute(
            onBack = onBack
        )
    }
}
