/*
 * Renders the friend card at a list index as a column. The column holds the contact's identity and
 * a tappable "share card" label. The display name comes from friendDisplayName using nickname,
 * rennolixId and userId. Tapping the label runs a ShareCardAction, which hands the card's userId
 * to onShare.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.feature.friend.FriendCard
import com.rennolix.app.feature.friend.friendDisplayName

internal class FriendCardItemContent(
    private val items: List<Any?>,
    private val onShare: (Long) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The unchecked cast throws ClassCastException if the entry is not a FriendCard, so items
        // must contain only cards.
        val card = items[index] as FriendCard
        val name = friendDisplayName(
            card.nickname,
            card.rennolixId,
            card.userId
        )
        // Keyed on onShare and card, so the same handler instance survives recompositions and is
        // rebuilt only when either changes.
        val onShareAction = remember(onShare, card) {
            ShareCardAction(onShare, card)
        }
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            ContactIdentity(
                name,
                card.avatarUrl.orEmpty(),
                card.attributionText
            )
            Text(
                text = "分享名片",
                modifier = Modifier
                    .clickable(onClick = onShareAction)
                    .padding(top = 4.dp),
                color = warmOrange,
                fontSize = 11.5.sp,
                maxLines = 1
            )
        }
    }
}
