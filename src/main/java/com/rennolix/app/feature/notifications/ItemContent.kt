/*
 * Renders one notification row for a lazy list slot and decides where a tap on it leads. The item
 * list and all callbacks are fixed when the object is built. Each click first marks the item read
 * through the view model, then picks a destination from the item's type and link fields.
 */
package com.rennolix.app.feature.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rennolix.app.core.network.NotificationItem
import com.rennolix.app.feature.activities.activityChatTarget
import com.rennolix.app.feature.industry.PendingIndustryLink

internal class ItemContent(
    private val items: List<NotificationItem>,
    private val viewModel: NotificationViewModel,
    private val onOpenActivityChat: (String, Long?) -> Unit,
    private val onOpenActivity: (String) -> Unit,
    private val onOpenOrder: (Long) -> Unit,
    private val onOpenIndustry: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must fall within the captured items list.
        val item = items[index]
        // For example, an ORDER link id of "42" opens order 42, while "abc" or null opens nothing.
        // Link types not matched below also do nothing.
        NotificationRow(
                    item = item,
                    onClick = {
                        viewModel.markRead(item)
                        // Chat mentions take priority, even when the target is malformed.
                        if (item.type == "ACTIVITY_CHAT_MENTION" &&
                            item.linkType == "ACTIVITY_CHAT"
                        ) {
                            // A null target opens nothing. The message id may be null and is
                            // passed on unchanged.
                            item.activityChatTarget()?.let {
                                onOpenActivityChat(
                                    it.publicId,
                                    it.messageId,
                                )
                            }
                            // Ends the click here, so a chat mention never reaches the link-type
                            // routing below.
                            return@NotificationRow
                        }
                        // Only well-formed link ids are opened.
                        when (item.linkType) {
                            "ACTIVITY" -> item.linkId
                                ?.takeIf { it.isNotBlank() }
                                ?.let(onOpenActivity)

                            "ORDER" -> item.linkId
                                ?.toLongOrNull()
                                ?.let(onOpenOrder)

                            "INDUSTRY" -> item.linkId
                                ?.takeIf { PendingIndustryLink.valid(it) }
                                ?.let(onOpenIndustry)
                        }
                    },
                )
    }
}
