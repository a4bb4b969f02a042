/*
 * Turns incoming deep links into pending hand-offs and hosts the Compose navigation together with
 * an in-app update prompt. The launch intent and any later intent are checked for a friend-share
 * token, an agent seed and an industry link, and each match is offered to its Pending holder.
 * Screens are then free to pick it up later. The composable host keeps a release chosen in the
 * prompt in remembered state, navigates to the update route, and drops that release once the route
 * changes away.
 */
package com.rennolix.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.rennolix.app.core.data.PrivacyStore
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.designsystem.RennolixTheme
import com.rennolix.app.core.network.AppUpdateApi
import com.rennolix.app.core.network.AppUpdateRelease
import com.rennolix.app.core.push.IndustryPushConsent
import com.rennolix.app.feature.agent.PendingAgentSeed
import com.rennolix.app.feature.friend.FriendShareLinks
import com.rennolix.app.feature.friend.PendingFriendShare
import com.rennolix.app.feature.industry.PendingIndustryLink
import com.rennolix.app.feature.splash.SplashScreen
import com.rennolix.app.feature.update.AppUpdatePrompt
import com.rennolix.app.feature.update.AppUpdateScreen
import com.rennolix.app.navigation.RennolixNavHost
import dagger.Lazy
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var tokenStore: TokenStore

    @Inject
    lateinit var privacyStore: PrivacyStore

    /**
     * Held as a Lazy and passed on as get references, so the API object is only built when the
     * prompt or update screen first calls get.
     */
    @Inject
    lateinit var appUpdateApi: Lazy<AppUpdateApi>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        offerFriendShare(intent)
        offerAgentSeed(intent)
        // 仅冷启动物化一次：重建恢复时不再吞一遍
        if (savedInstanceState == null) {
            PendingIndustryLink.offer(intent?.data)
        }
        setContent {
            RennolixTheme {
                AppNavHost(tokenStore, privacyStore)
            }
        }
    }

    /**
     * App navigation plus the update prompt, which is only shown outside the splash and update routes.
     * A release handed over by the prompt is kept for the update screen.
     */
    @Composable
    private fun AppNavHost(tokenStore: TokenStore, privacyStore: PrivacyStore) {
        val navController = rememberNavController()
        val currentEntry = navController.currentBackStackEntryAsState().value
        val currentRoute = currentEntry?.destination?.route
        var update by remember { mutableStateOf<AppUpdateRelease?>(null) }

        // Forget the handed-over release once the update screen is left
        LaunchedEffect(currentRoute) {
            if (currentRoute != "app_update") update = null
        }

        RennolixNavHost(
            splash = { onEnter, onDeclined -> SplashScreen(tokenStore, privacyStore, onEnter, onDeclined) },
            login = MainActivityLoginContent,
            onDeclined = { finishAffinity() },
            navController = navController,
            appUpdate = { onBack ->
                AppUpdateScreen(
                    privacyStore.agreed,
                    onBack,
                    update,
                    appUpdateApi::get,
                )
            },
        )

        val agreed = privacyStore.agreed
        // The prompt shows only once the back stack has a route and the user is neither on the
        // splash nor already on the update screen.
        AppUpdatePrompt(
            agreed,
            currentRoute != null && currentRoute != "splash" && currentRoute != "app_update",
            appUpdateApi::get,
            {
                // The release is stored before navigating, so the update screen composes with it
                // already in state. launchSingleTop keeps a second copy of the route off the stack
                // if it is already on top.
                update = it
                navController.navigate("app_update") { launchSingleTop = true }
            },
        )
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, not only after onCreate.
        IndustryPushConsent.resume(this)
    }

    /**
     * Replaces the activity intent with the new one and hands its deep link to the pending consumers.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // After setIntent, later reads of intent return this link instead of the launch one. Here
        // the industry link is offered on every new intent, because no restore case applies.
        setIntent(intent)
        PendingIndustryLink.offer(intent.data)
        offerFriendShare(intent)
        offerAgentSeed(intent)
    }

    private fun offerFriendShare(intent: Intent?) {
        // tokenFrom alone decides which links are friend shares. A null result leaves
        // PendingFriendShare untouched.
        val token = FriendShareLinks.tokenFrom(intent?.data) ?: return
        PendingFriendShare.offer(token)
    }

    private fun offerAgentSeed(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.scheme != "rennolix" || uri.host != "agent") return
        val seed = uri.getQueryParameter("seed")
        if (!seed.isNullOrBlank()) PendingAgentSeed.offer(seed)
    }
}
