/*
 * Shows the splash composable and, when it reports completion, navigates to "home" or "login"
 * depending on the login result.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class SplashRoute(
    private val splash: @Composable (onFinished: (Boolean) -> Unit, onDeclined: () -> Unit) -> Unit,
    private val navController: NavHostController,
    private val onDeclined: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onFinished = remember(navController) {
            { loggedIn: Boolean ->
                // Drop the splash screen from the back stack once we leave it.
                navController.navigate(if (loggedIn) "home" else "login") {
                    // Popping "splash" inclusively removes it from the back stack, so Back from
                    // home or login does not return to the splash screen.
                    popUpTo("splash") { inclusive = true }
                }
                Unit
            }
        }
        // onDeclined is passed through unchanged; only the completion callback is handled here.
        splash(onFinished, onDeclined)
    }
}
