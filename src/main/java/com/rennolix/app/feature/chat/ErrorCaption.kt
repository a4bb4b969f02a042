/*
 * Renders the given error string as one caption-styled Text, with no container or dismiss action.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.risk

/** Thread error caption in the risk colour. */
@Composable
internal fun ErrorCaption(error: String) {
    // The error is shown exactly as passed, so callers decide when to show it.
    Text(
        error,
        style = RennolixType.caption,
        color = risk,
    )
}
