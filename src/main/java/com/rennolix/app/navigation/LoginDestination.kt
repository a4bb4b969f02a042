/*
 * Shows an injected login composable and, once it reports success, moves to "home" with "login"
 * removed from the back stack.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class LoginDestination(
    private val loginRoute: @Composable (onEnterHome: () -> Unit) -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        loginRoute {
            navController.navigate("home") {
                // Inclusive removal drops the login entry as well, so pressing back from home
                // cannot return to login.
                popUpTo("login") { inclusive = true }
            }
        }
    }
}
