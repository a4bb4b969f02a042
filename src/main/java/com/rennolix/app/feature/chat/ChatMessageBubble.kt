/*
 * Lays out one chat message row with an avatar and a column holding the sender name above
 * caller-supplied content. The avatar sits on the left for other people's messages and on the
 * right for the user's own. A custom avatar slot may be passed; otherwise a 36dp account avatar is
 * built from the resolved URL.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink3
import com.rennolix.app.core.network.resolveAvatarUrl

@Composable
fun ChatMessageBubble(
    isMine: Boolean,
    name: String,
    avatarUrl: String?,
    avatar: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // A passed avatar replaces the default entirely, so avatarUrl is ignored whenever avatar is
    // non-null.
    val avatarSlot: @Composable () -> Unit = avatar ?: {
        AccountAvatar(
            model = resolveAvatarUrl(avatarUrl),
            name = name,
            modifier = Modifier.size(36.dp),
            description = "${name}的头像"
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s),
        verticalAlignment = Alignment.Top
    ) {
        // The slot is emitted once per row: before the column when not mine, and after it when
        // mine.
        if (!isMine) avatarSlot()
        // Weight 1f gives the column all width left after the avatar, so End alignment pushes own
        // messages against the right avatar.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = if (isMine) Alignment.End else Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(name, color = ink3, style = RennolixType.micro, maxLines = 1, overflow = TextOverflow.Ellipsis)
            content()
        }
        if (isMine) avatarSlot()
    }
}
