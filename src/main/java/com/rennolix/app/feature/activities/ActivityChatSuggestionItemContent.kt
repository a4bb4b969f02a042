/*
 * Draws one mention-suggestion row for the participant at index in items: a 28dp avatar and a
 * one-line nickname. Tapping anywhere on the row passes that participant to onPick. The index must
 * lie within items' bounds, or the lookup throws IndexOutOfBoundsException.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.network.ActivityChatParticipant
import com.rennolix.app.core.network.resolveAvatarUrl

@Composable
private fun LazyItemScope.ActivityChatSuggestionItemContent(
    items: List<ActivityChatParticipant>,
    index: Int,
    onPick: (ActivityChatParticipant) -> Unit,
) {
    val participant = items[index]
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onPick(participant) }
            .padding(horizontal = Spacing.L, vertical = Spacing.S),
        horizontalArrangement = Arrangement.spacedBy(Spacing.S),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AccountAvatar(
            resolveAvatarUrl(participant.avatarUrl),
            participant.nickname,
            Modifier.size(28.dp),
            description = "",
        )
        Text(
            participant.nickname,
            color = ink,
            style = RennolixType.body,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
