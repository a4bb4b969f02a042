/*
 * Maps each ProfileScreen action to a call on the shared controller. Most actions push a fixed
 * route string, and opening a note pushes a route built from the note's key.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.profile.ProfileScreen

/**
 * appUpdate is only tested for null here and is never invoked. It decides whether the screen gets
 * an app-update callback at all.
 */
internal class ProfileRoute(
    private val navController: NavHostController,
    private val appUpdate: (
        @Composable
        (
                () -> Unit
        ) -> Unit
    )?
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        ProfileScreen(
            onOpenProfile = { navController.navigate("profile_edit") },
            onOpenNote = { note -> navController.navigate(Routes.mineNote(note.key)) },
            onBack = { navController.popBackStack() },
            onOpenRealname = { navController.navigate("realname") },
            onOpenFeedback = { navController.navigate("feedback") },
            onLoggedOut = {
                navController.navigate("login") {
                    // Everything up to and including home is popped before login is pushed, so
                    // back from login cannot return to home or anything above it.
                    popUpTo("home") { inclusive = true }
                }
            },
            onOpenAppUpdate = if (appUpdate != null) {
                { navController.navigate("app_update") }
            } else {
                // When appUpdate is absent, the screen receives null rather than an empty lambda,
                // so app_update is never pushed from this screen.
                null
            },
            onOpenFriendPrivacy = { navController.navigate("friend_privacy") }
        )
    }
}
