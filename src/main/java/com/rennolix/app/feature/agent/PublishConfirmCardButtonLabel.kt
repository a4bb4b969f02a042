/*
 * Fills the confirm-publish button's row. While submitting, a 20dp spinner in the onBrand color
 * and an 8dp gap come before the label. Otherwise only the label is shown.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.onBrand

// Content of the confirm button: a progress spinner while submitting, then the label.
@Composable
internal fun RowScope.PublishConfirmCardButtonLabel(submitting: Boolean) {
    if (submitting) {
        // The test tag lets UI tests check that the spinner appears only while submitting is true.
        CircularProgressIndicator(
            Modifier
                .size(20.dp)
                .testTag("publish-submit-progress"),
            onBrand,
            strokeWidth = 2.dp,
        )
        // The gap exists only together with the spinner, so the idle label has no leading space.
        Spacer(Modifier.width(8.dp))
    }
    // The label text stays the same in both states, so only the spinner signals progress.
    Text(
        text = "确认发布",
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
