/*
 * Binds the feedback route to FeedbackScreen, whose only navigation is back, done by popping the
 * back stack and dropping its Boolean result.
 */
package com.rennolix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.rennolix.app.feature.profile.FeedbackScreen

fun NavGraphBuilder.FeedbackDestination(navController: NavHostController) {
    composable(Routes.FEEDBACK) {
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        FeedbackScreen(
            onBack = onBack
        )
    }
}
