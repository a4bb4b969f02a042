/*
 * Registers the app update route but leaves its content to the caller-supplied composable, handing
 * it only a back callback that pops the stack.
 */
package com.rennolix.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.AppUpdateDestination(
    navController: NavHostController,
    appUpdate: @Composable (onBack: () -> Unit) -> Unit
) {
    composable(Routes.APP_UPDATE) {
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        appUpdate(onBack)
    }
}
