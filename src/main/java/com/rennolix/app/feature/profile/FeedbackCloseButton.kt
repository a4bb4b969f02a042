/*
 * Shows a text button labeled with the support card's close label; clicking it sets the shared
 * viewer URL state to null, clearing it for every reader of that state.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.network.SupportCard

internal class FeedbackCloseButton(
    private val viewerUrl: MutableState<String?>,
    private val guide: State<SupportCard>,
) {
    @Composable
    fun Content() {
        // Keyed on the state object, so the same click lambda is reused across recompositions
        // until a different state object is passed in.
        val onClick = remember(viewerUrl) {
            {
                viewerUrl.value = null
            }
        }
        TextButton(
            onClick = onClick,
            content = { Text(guide.value.qrCloseLabel, color = warmInk2) },
        )
    }
}
