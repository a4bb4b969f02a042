/*
 * Binds the friend privacy route to FriendPrivacyScreen with one back callback; popBackStack's
 * Boolean result is dropped so the lambda fits a () -> Unit parameter.
 */
package com.rennolix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.rennolix.app.feature.profile.FriendPrivacyScreen

fun NavGraphBuilder.FriendPrivacyDestination(navController: NavHostController) {
    composable(Routes.FRIEND_PRIVACY) {
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        FriendPrivacyScreen(
            onBack = onBack
        )
    }
}
