/*
 * Binds the profile edit route to ProfileEditScreen: back pops the stack, while the ID editor and
 * real-name screens are reached through bare string routes rather than Routes constants.
 */
package com.rennolix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.rennolix.app.feature.profile.ProfileEditScreen

fun NavGraphBuilder.ProfileEditDestination(navController: NavHostController) {
    composable(Routes.PROFILE_EDIT) {
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        // "rennolix_id" must stay identical to the literal that RennolixIdEditDestination registers, or
        // navigation finds no destination.
        val onRennolixIdEdit: () -> Unit =
            { navController.navigate("rennolix_id"); Unit }
        // Uses the same "realname" literal that the order detail destination navigates to.
        val onRealName: () -> Unit =
            { navController.navigate("realname"); Unit }
        ProfileEditScreen(
            onBack = onBack,
            onEditRennolixId = onRennolixIdEdit,
            onOpenRealname = onRealName
        )
    }
}
