/*
 * Renders the main tab screen for the home destination and maps each of its navigation callbacks
 * to a NavHostController call, using Routes builders for routes that carry arguments.
 * MainTabContent holds the controller, starting tab and a refresh counter, and
 * personalSpaceContent wraps one instance as a composable lambda that takes the drawer-opening
 * callback.
 */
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
        // Reading the State value during composition subscribes this call to it, so each change of
        // the counter recomposes MainTabScreen with the new activityRefreshVersion.
        val currentRefreshVersion = refreshVersion.value
        MainTabScreen(
            onNeedLogin = {
                navController.navigate("login") {
                    // Removes every entry up to and including home before showing login, so going
                    // back from login does not return to home.
                    popUpTo("home") { inclusive = true }
                }
            },
            onStartAgent = { launchText -> navController.navigate(Routes.agentChat(launchText)) },
            // Sessions without a route are ignored
            onOpenSession = { session -> Routes.chatSession(session)?.let { navController.navigate(it) } },
            onAddFriend = { navController.navigate("add_friend") },
            onOpenDrawer = onOpenDrawer,
            onOpenMarket = { navController.navigate("market") },
            onPublishActivity = { cityName -> navController.navigate(Routes.publishActivity(cityName)) },
            onMyActivities = { navController.navigate("activity_records") },
            onOpenCarouselActivities = { trackKey ->
                navController.navigate(Routes.activities(trackKey)) {
                    // If the activity list is already on top of the back stack, that entry is
                    // reused instead of a second copy being pushed.
                    launchSingleTop = true
                }
            },
            onOpenActivity = { itemId ->
                navController.navigate(Routes.activityDetail(itemId)) {
                    launchSingleTop = true
                }
            },
            onOpenNotifications = { navController.navigate("notifications") },
            onOpenIndustrySection = { sectionId -> navController.navigate(Routes.industrySection(sectionId)) },
            onOpenFeedback = {
                navController.navigate("feedback") {
                    // For example, two quick taps on feedback push only one feedback entry,
                    // because the second finds it already on top.
                    launchSingleTop = true
                }
            },
            onOpenShare = { token -> navController.navigate(Routes.friendShare(token)) },
            activityRefreshVersion = currentRefreshVersion,
            tab = initialTab,
            onOpenEnterpriseProjects = { navController.navigate("industry/enterprise") },
            onOpenIndustryItem = { itemId -> navController.navigate(Routes.industryItem(itemId)) },
            onOpenIndustryPreferences = { navController.navigate("industry/preferences") },
            onOpenDemand = { navController.navigate("publish_demand") },
        )
    }
}

/** 首页路由交给个人空间抽屉的内容：主 Tab 页，抽屉的打开回调传给它。 */
internal fun personalSpaceContent(
    navController: NavHostController,
    initialTab: MainTab,
    refresh: State<Long>,
): @Composable (onOpen: () -> Unit) -> Unit {
    // Built once per personalSpaceContent call and captured by the returned lambda, so every
    // invocation shares this controller, tab and refresh state.
    val content = MainTabContent(navController, initialTab, refresh)
    // The caller supplies onOpen at call time, and it is forwarded to the screen as onOpenDrawer.
    return { onOpen -> content(onOpen) }
}
