package com.rennolix.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

internal class MainTabContent(
    private val navController: NavHostController,
    private val initialTab: MainTab,
    private val refreshVersion: State<Long>
) {
    @Composable
    operator fun invoke(onOpenDrawer: () -> Unit) {
        // Reading the State here ties this composition to refreshVersion. Each new value
        // recomposes MainTabScreen with the updated version.
        val currentRefreshVersion = refreshVersion.value
        MainTabScreen(
            onExitToLogin = {
                navController.navigate("login") {
                    // This clears "home" and every entry above it, so Back from login cannot
                    // return to the main tabs.
                    popUpTo("home") { inclusive = true }
                }
            },
            onAgentLaunch = { launchText -> navController.navigate(Routes.agentChat(launchText)) },
            // Sessions without a route are ignored
            onOpenSession = { session -> Routes.chatSession(session)?.let { navController.navigate(it) } },
            onOpenAddFriend = { navController.navigate("add_friend") },
            onOpenDrawer = onOpenDrawer,
            onOpenCustomerMarket = { navController.navigate("market") },
            onPublishCustomerDemand = { cityName -> navController.navigate(Routes.publishActivity(cityName)) },
            onOpenMyPublished = { navController.navigate("activity_records") },
            onOpenOpportunities = { trackKey ->
                navController.navigate(Routes.activities(trackKey)) {
                    // Repeated taps reuse the entry already on top instead of stacking copies.
                    launchSingleTop = true
                }
            },
            onOpenOpportunityDetail = { itemId ->
                navController.navigate(Routes.activityDetail(itemId)) {
                    // This has the same single-top rule as the list, so double taps do not stack
                    // copies.
                    launchSingleTop = true
                }
            },
            onOpenActivities = { navController.navigate("notifications") },
            onOpenIndustrySection = { sectionId -> navController.navigate(Routes.industrySection(sectionId)) },
            onOpenFeedback = {
                navController.navigate("feedback") {
                    // This keeps only one feedback screen on top.
                    launchSingleTop = true
                }
            },
            onOpenFriendShare = { token -> navController.navigate(Routes.friendShare(token)) },
            currentRefreshVersion = currentRefreshVersion,
            initialTab = initialTab,
            onOpenEnterpriseWorkflow = { navController.navigate("industry/enterprise") },
            onOpenIndustryDetail = { itemId -> navController.navigate(Routes.industryItem(itemId)) },
            onOpenPreferenceSettings = { navController.navigate("industry/preferences") },
            onOpenPublishDemand = { navController.navigate("publish_demand") },
        )
    }
}
