/*
 * Draws one indeterminate spinner centred in a full-width, vertically padded row, so a DM thread
 * can show page loading inline.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmAction

/** Loading row of a DM thread, shown while a page of messages is on its way. */
@Composable
internal fun DmLoading() {
    // Filling the width lets Center alignment place the spinner mid-row instead of at the start.
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = warmAction, strokeWidth = 2.dp)
    }
}
