/*
 * Draws the status footer of the participant suggestions and picks one state in priority order: a
 * searching message, a retry button after a failure, a no-match message, or a load-more button.
 * The buttons only change the shared state holders and start no request here. The cursor argument
 * is only written, never read.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.network.ActivityChatParticipant

@Composable
private fun LazyItemScope.ActivityChatSuggestionsStatus(
    retry: MutableIntState,
    cursor: MutableState<Long?>,
    nextCursor: MutableState<Long?>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    participants: MutableState<List<ActivityChatParticipant>>,
) {
    if (loading.value) {
        Text(
            "正在查找群成员…",
            Modifier.padding(Spacing.S),
            color = ink2,
            style = RennolixType.caption,
        )
    } else if (failed.value) {
        // Each tap adds one to retry, so the value changes on every tap even when nothing else
        // does.
        TextButton({
            retry.intValue += 1
        }) { RetryLabel() }
    } else if (participants.value.isEmpty()) {
        Text(
            "没有符合的群成员",
            Modifier.padding(Spacing.S),
            color = ink2,
            style = RennolixType.caption,
        )
    } else if (nextCursor.value != null) {
        TextButton({
            // Moves cursor forward to the page given by nextCursor.
            cursor.value = nextCursor.value
        }) { LoadMoreLabel() }
    }
}
