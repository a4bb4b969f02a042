/*
 * Adds a voice call button and then a video call button to a row. Both pass the same dial holder,
 * session, context, permission launcher and confirmation state to placeCall. They differ only in
 * the CallMode and the callback they pass.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * As a RowScope extension it can only be called inside a Row, and the two buttons appear in the
 * order they are written.
 */
@Composable
internal fun RowScope.DmChatActions(
    dialHolder: DialHolder,
    session: ChatSession,
    context: android.content.Context,
    permissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    onVoiceCall: () -> Unit,
    onVideoCall: () -> Unit,
    confirmDial: androidx.compose.runtime.MutableState<CallMode?>,
) {
    // confirmDial belongs to the caller, and both buttons pass that same state object, so one
    // holder serves both audio and video.
    IconButton(onClick = {
        placeCall(dialHolder, session, context, permissionLauncher, confirmDial, CallMode.Audio, onVoiceCall)
    }) {
        Icon(Icons.Filled.Call, contentDescription = "اتصال صوتي")
    }
    IconButton(onClick = {
        placeCall(dialHolder, session, context, permissionLauncher, confirmDial, CallMode.Video, onVideoCall)
    }) {
        Icon(Icons.Filled.Videocam, contentDescription = "اتصال مرئي")
    }
}
