/*
 * Shows the session name as a page title on one line, ending in an ellipsis when it is too long.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.rennolix.app.core.designsystem.RennolixType

@Composable
internal fun DmChatTitle(session: ChatSession) {
    Text(
        session.name,
        style = RennolixType.pageTitle,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
