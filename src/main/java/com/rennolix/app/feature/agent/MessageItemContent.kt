/*
 * Draws one chat row for a lazy list: an optional centered day label, then the message bubble with
 * its publish-action flags. State values are read inside invoke, so the row recomposes when
 * messages, rejection, manual-review status or commitment text change.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2

import java.time.LocalDate

class MessageItemContent(
    private val items: List<AgentMessage>,
    private val dayHeaders: Map<Long, LocalDate>,
    private val viewModel: AgentChatViewModel,
    private val onOpenListing: (Long) -> Unit,
    private val onOpenRealname: () -> Unit,
    private val messages: State<List<AgentMessage>>,
    private val rejection: State<ContentRejection?>,
    private val manualReviewBusy: State<Boolean>,
    private val commitmentText: State<String>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, which is fixed at construction.
        val message = items[index]
        // Only messages whose id is a key in dayHeaders get a day label.
        val date = dayHeaders[message.id]
        if (date != null) {
            // Today's date shows as 今天; any other date shows in LocalDate's yyyy-MM-dd form.
            val label = if (date == LocalDate.now()) "今天" else date.toString()
            Text(
                text = label,
                modifier = Modifier.fillMaxWidth().padding(bottom = Spacing.M),
                color = ink2,
                textAlign = TextAlign.Center,
                style = RennolixType.micro,
            )
        }
        // Flags come from the current messages state, looked up by this message's id.
        val actions = publishActions(messages.value, message.id)
        AgentBubble(
            message,
            viewModel,
            rejection.value,
            onOpenListing,
            manualReviewBusy.value,
            onOpenRealname,
            commitmentText.value,
            actions.submitting,
            actions.confirmLocked,
        )
    }
}
