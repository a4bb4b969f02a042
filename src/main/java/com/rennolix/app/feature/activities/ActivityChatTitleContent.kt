/*
 * Shows the activity title as a single-line page title, cut off with an ellipsis, and uses a fixed
 * label when the title is blank.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.rennolix.app.core.designsystem.RennolixType

internal class ActivityChatTitleContent(
    private val activityTitle: String,
) {
    @Composable
    operator fun invoke() {
        // ifBlank also catches whitespace-only titles, so "  " shows the fallback label.
        val text = activityTitle.ifBlank { "活动交流" }
        Text(
            text = text,
            style = RennolixType.pageTitle,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
