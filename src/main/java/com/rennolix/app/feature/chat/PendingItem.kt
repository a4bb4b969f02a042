package com.rennolix.app.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rennolix.app.core.network.UserProfile

/** Right-aligned outgoing bubble for a not-yet-sent message. STICKER/PHOTO/VOICE show a short
 *  placeholder instead of their content. Shares its shell with real outgoing bubbles via [ChatMessageBubble]. */
@Composable
internal fun LazyItemScope.PendingItem(
    items: List<DmPending>,
    myName: String,
    myProfile: UserProfile?,
    chatViewModel: ChatViewModel,
    session: ChatSession,
    index: Int,
) {
    val p = items[index]
    // Media types show a bracketed placeholder; any other type, unknown ones included, shows its
    // raw content.
    val text = when (p.type) {
        "STICKER" -> "[表情]"
        "PHOTO" -> "[图片]"
        "VOICE" -> "[语音]"
        else -> p.content
    }
    // Always drawn as outgoing; the avatar is null until the local profile loads.
    ChatMessageBubble(
        isMine = true,
        name = myName,
        avatarUrl = myProfile?.avatarUrl,
    ) {
        PendingStatusContent(text, p, chatViewModel, session)
    }
}
