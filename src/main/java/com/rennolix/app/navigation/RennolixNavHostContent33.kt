/*
 * Shows an activity's details for the publicId in the route. Its chat opens through
 * openActivityCompanion and its place through a plain navigate call.
 */
package com.rennolix.app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennolix.app.feature.activities.ActivityDetailScreen

internal class RennolixNavHostContent33(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The id arrives percent-encoded, so Uri.decode restores it, for example "a%2Fb" becomes
        // "a/b".
        val publicId = Uri.decode(entry.arguments?.getString("publicId").orEmpty())
        // openActivityCompanion receives the chat route template, the id and the concrete chat
        // route. The template's placeholders match the publicId, title and messageId arguments
        // that the chat destination reads.
        ActivityDetailScreen(
            publicId = publicId,
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenChat = remember(navController) { { pid, title ->
                navController.openActivityCompanion(
                    "activity_chat/{publicId}?title={title}&messageId={messageId}",
                    pid,
                    Routes.activityChat(pid, title)
                )
            } },
            onOpenPlace = remember(navController) { { placeId -> navController.navigate(Routes.activityPlace(placeId)) } }
        )
    }
}
