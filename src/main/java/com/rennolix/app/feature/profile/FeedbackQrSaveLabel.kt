/*
 * Draws the support card's save label as semibold indigo text; declared on RowScope, so it can
 * only be called from inside a Row's content.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.network.SupportCard

internal class FeedbackQrSaveLabel(
    private val guide: State<SupportCard>,
) {
    @Composable
    fun RowScope.Content() {
        // Reads guide.value during composition, so a new card recomposes this text.
        Text(
            text = guide.value.qrSaveLabel,
            color = warmIndigo,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
