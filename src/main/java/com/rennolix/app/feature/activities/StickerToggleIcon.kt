/*
 * Draws the sticker-panel toggle icon: a keyboard while the panel is open, an emoji face while it
 * is closed.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rennolix.app.core.designsystem.ink2

@Composable
private fun StickerToggleIcon(stickersOpen: MutableState<Boolean>) {
    // Read once so the icon and its description agree; the read also makes this icon recompose
    // when the state changes.
    val isOpen = stickersOpen.value
    Icon(
        if (isOpen) Icons.Outlined.Keyboard else Icons.Outlined.EmojiEmotions,
        contentDescription = if (isOpen) "键盘输入" else "表情",
        tint = ink2
    )
}
