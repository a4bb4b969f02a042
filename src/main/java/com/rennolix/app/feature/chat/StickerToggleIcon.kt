/*
 * Provides a composable icon lambda whose image and content description follow stickersOpen,
 * showing a keyboard while the sticker tray is open.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rennolix.app.core.designsystem.ink2

/**
 * The state is only read here, so another caller must flip it, and that change recomposes this
 * icon.
 */
internal class StickerToggleIcon(private val stickersOpen: MutableState<Boolean>) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(// Toggle between the keyboard and the sticker tray.
            if (stickersOpen.value) Icons.Outlined.Keyboard else Icons.Outlined.EmojiEmotions,
            if (stickersOpen.value) "键盘输入" else "表情",
            tint = ink2
        )
    }
}
