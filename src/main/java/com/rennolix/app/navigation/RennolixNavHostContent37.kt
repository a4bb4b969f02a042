/*
 * Shows the chat for one activity. publicId and title come decoded from the route, and an optional
 * message id picks the message to start at. Callbacks lead to direct messages, incoming friend
 * requests, or back to the activity's detail page.
 */
package com.rennolix.app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.activities.ActivityChatScreen

internal class RennolixNavHostContent37(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both string arguments are percent-decoded, so a title sent as "Morning%20Run" shows as
        // "Morning Run".
        val publicId = Uri.decode(entry.arguments?.getString("publicId").orEmpty())
        val title = Uri.decode(entry.arguments?.getString("title").orEmpty())
        // getLong yields 0 when messageId is absent, and takeIf turns that into null, while 42
        // stays 42. The detail callback is keyed on publicId as well because it captures that id,
        // so a new id gives a new lambda.
        ActivityChatScreen(
            publicId = publicId,
            activityTitle = title,
            onBack = remember(navController) { { navController.popBackStack() } },
            // A non-positive id means there is no message to highlight.
            initialMessageId = entry.arguments?.getLong("messageId")?.takeIf { it > 0 },
            onOpenMessage = remember(navController) { { friendId -> navController.navigate(Routes.dm("friend:$friendId")) } },
            onUserClick = remember(navController) { { requestId -> navController.navigate(Routes.incomingFriendRequests(requestId)) } },
            onOpenActivityDetail = remember(navController, publicId) {
                { navController.openActivityCompanion("activity_detail/{publicId}", publicId, Routes.activityDetail(publicId)) }
            }
        )
    }
}
