/*
 * Hosts the assistant chat inside PersonalSpace for one topic taken from the route arguments,
 * forwarding the chat's navigation requests to the nav controller. The resolved topic also
 * supplies the assistant name and the initial draft. New chat reopens the assistant on a fresh
 * chat for that same topic.
 */
package com.rennolix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.agent.AgentChatScreen

internal class PersonalSpaceRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val rawTopic = entry.arguments?.getString("topic")
        // The match is exact and case-sensitive against the enum names, so a missing or unknown
        // value falls back to GENERAL; for example "general" in lower case would not match the
        // constant GENERAL.
        val lockedTopic = AssistantTopic.entries.firstOrNull { it.name == rawTopic } ?: AssistantTopic.GENERAL
        // PersonalSpace hands its content lambda a callback that opens the assistant drawer, which
        // becomes onOpenPersonalSpace; a blank thread argument is treated as none, and startNew is
        // true only when the "new" flag is true.
        PersonalSpace(
            nav = navController,
            topic = lockedTopic,
        ) { openAssistantDrawer ->
            AgentChatScreen(
                seed = entry.arguments?.getString("seed").orEmpty(),
                onBack = remember(navController) { { navController.popBackStack() } },
                onOpenListing = remember(navController) {
                    { listingId -> navController.navigate(Routes.listing(listingId)) }
                },
                onOpenPublish = remember(navController) { { navController.navigate("publish") } },
                onOpenRealname = remember(navController) { { navController.navigate("realname") } },
                onOpenPersonalSpace = openAssistantDrawer,
                onNewChat = remember(navController, lockedTopic) {
                    { navController.openAssistant(Routes.newAgentChat(lockedTopic)) }
                },
                initialThreadId = entry.arguments?.getString("thread")?.takeIf { it.isNotBlank() },
                startNew = entry.arguments?.getBoolean("new") == true,
                assistantName = lockedTopic.label,
                initialDraft = lockedTopic.prompt,
            )
        }
    }
}
