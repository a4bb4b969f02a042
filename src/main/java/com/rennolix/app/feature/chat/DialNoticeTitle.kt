package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink

/** Title of the call notice for the given mode. */
@Composable
internal fun DialNoticeTitle(mode: CallMode) {
    // The title wording comes from OrderCallCopy for each mode, so edit the text there.
    Text(OrderCallCopy.noticeTitle(mode), color = ink, style = RennolixType.pageTitle)
}
