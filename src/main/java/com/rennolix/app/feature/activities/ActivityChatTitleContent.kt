package com.rennolix.app.feature.activities

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.style.TextOverflow
import com.rennolix.app.core.designsystem.RennolixType

internal class ActivityChatTitleContent(
    private val activityTitle: String,
) {
    @Composable
    operator fun invoke() {
        val composer = currentComposer
        val changed = 0
        // Skips when the caller reports no change and skipping is allowed. activityTitle is fixed
        // at construction, so a new title needs a new instance.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    830188448,
                    changed,
                    -1,
                    "com.rennolix.app.feature.activities.ActivityChatScreen.<anonymous>.<anonymous> (ActivityChatScreen.kt:257)",
                )
            }
            // A blank or whitespace-only title falls back to the fixed label.
            val text = activityTitle.ifBlank { "活动交流" }
            // Limited to one line; longer titles end in an ellipsis.
            Text(
                text = text,
                style = RennolixType.pageTitle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
