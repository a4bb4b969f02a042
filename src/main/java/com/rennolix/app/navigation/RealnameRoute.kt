/*
 * Hosts RealnameScreen as a destination whose only callback, back, pops the current entry off the
 * shared controller.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.profile.RealnameScreen

internal class RealnameRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        RealnameScreen(onBack = { navController.popBackStack() })
    }
}
