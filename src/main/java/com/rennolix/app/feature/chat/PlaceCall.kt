package com.rennolix.app.feature.chat

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Starts a call from the DM top bar. An order call first opens the recording notice ([confirmDial]);
 * its confirm button places the call. Other calls go straight on: at once when the permissions are
 * granted, otherwise after the permission request, with the action kept in [holder] meanwhile.
 */
internal fun placeCall(
    holder: DialHolder,
    session: ChatSession,
    context: Context,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    confirmDial: MutableState<CallMode?>,
    mode: CallMode,
    onCall: () -> Unit,
) {
    holder.mode = mode
    if (session.recordsOrderCall()) {
        holder.action = onCall
        confirmDial.value = mode
    } else if (hasOrderCallPermissions(context, mode)) {
        holder.action = null
        onCall()
    } else {
        holder.action = onCall
        launcher.launch(callPermissions(mode))
    }
}
