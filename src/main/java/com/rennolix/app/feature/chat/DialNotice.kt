package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink

/** The call notice text for the given mode (`color = ink`, card title style). */
@Composable
internal fun DialNotice(mode: CallMode) {
    // The notice wording comes from OrderCallCopy.notice, and this composable only applies the
    // colour and style.
    Text(OrderCallCopy.notice(mode), color = ink, style = RennolixType.cardTitle)
}
