/*
 * Binds the wallet route to WalletScreen, giving it only a back callback that pops the back stack;
 * nothing else navigates from here.
 */
package com.rennolix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.rennolix.app.feature.wallet.WalletScreen

fun NavGraphBuilder.WalletDestination(navController: NavHostController) {
    composable(Routes.WALLET) {
        val onBack: () -> Unit =
            { navController.popBackStack(); Unit }
        WalletScreen(
            onBack = onBack
        )
    }
}
