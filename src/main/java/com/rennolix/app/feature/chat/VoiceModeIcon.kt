/*
 * Provides a composable icon lambda that shows a microphone in keyboard mode and a keyboard in
 * voice mode, with a matching content description.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rennolix.app.core.designsystem.ink2

/**
 * voiceMode is only read here, so another caller must write it, and each change recomposes the
 * icon.
 */
internal class VoiceModeIcon(private val voiceMode: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(// Toggle between keyboard and voice modes.
            if (voiceMode.value) Icons.Outlined.Keyboard else Icons.Outlined.Mic,
            if (voiceMode.value) "键盘输入" else "语音输入", tint = ink2
        )
    }
}
