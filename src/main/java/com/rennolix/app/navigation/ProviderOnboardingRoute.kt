/*
 * Shows ProviderOnboardingScreen with a message taken from the back-stack entry's arguments and
 * URI-decoded first. Back pops the entry.
 */
package com.rennolix.app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.profile.ProviderOnboardingScreen

internal class ProviderOnboardingRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A missing arguments bundle or message key gives an empty string, so decode always gets
        // non-null input. For example, "a%20b" is shown as "a b".
        val encodedMessage = entry.arguments?.getString("message").orEmpty()
        ProviderOnboardingScreen(
            message = Uri.decode(encodedMessage),
            onBack = { navController.popBackStack() }
        )
    }
}
