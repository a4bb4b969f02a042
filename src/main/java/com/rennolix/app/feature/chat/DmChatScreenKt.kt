/*
 * Draws the overlay shown while a voice recording is held. A dimmed box centres a fixed-width card
 * and a row of two pills under it. The card shows the elapsed seconds, a waveform from the level
 * list and a hint line. All state comes from the caller: the function only reflects seconds, list,
 * hint and zone, and redraws when they change.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixShape
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.rennolixCard
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.risk

// Voice hold overlay: a translucent layer with the seconds counter, a waveform, a hint
// line and the cancel and to-text zone pills.
@Composable
internal fun VoiceHoldOverlay(
    seconds: Int,
    list: List<Int>,
    hint: String,
    zone: HoldZone,
    modifier: Modifier = Modifier,
) {
    // The black layer at 25% alpha covers whatever area the caller's modifier gives this box. All
    // the content is centred on top of it.
    Box(modifier.background(Color.Black.copy(alpha = 0.25f))) {
        Column(
            modifier = Modifier.align(Alignment.Center).padding(horizontal = Spacing.L),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The fixed 216dp width keeps the card from changing size as the counter gains digits
            // or the hint text changes. For example, 75 seconds shows as 75″ in the risk colour,
            // while 59 seconds still uses ink.
            Column(
                modifier = Modifier
                    .width(216.dp)
                    .rennolixCard(RennolixShape.lg)
                    .padding(horizontal = Spacing.L, vertical = Spacing.M),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Counter turns to the risk colour from one minute on
                Text(
                    "%d\u2033".format(seconds),
                    color = if (seconds >= 60) risk else ink,
                    style = RennolixType.pageTitle,
                )
                Spacer(Modifier.height(Spacing.S))
                // The level list goes to VoiceWaveform unchanged, which draws it.
                VoiceWaveform(list)
                Spacer(Modifier.height(Spacing.S))
                // A blank or whitespace-only hint falls back to a fixed placeholder. The height is
                // pinned to 36dp, with at most two lines and an ellipsis, so a long hint never
                // makes the card taller.
                Text(
                    hint.ifBlank { "\u6b63\u5728\u542c\u2026" },
                    modifier = Modifier.height(36.dp),
                    color = ink2,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = RennolixType.caption,
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A pill is highlighted only when zone equals its HoldZone. If zone matches
                // neither Cancel nor ToText, neither pill is lit.
                HoldZonePill("\u53d6\u6d88", Icons.Outlined.Close, zone == HoldZone.Cancel)
                HoldZonePill("\u8f6c\u6587\u5b57", Icons.Outlined.Edit, zone == HoldZone.ToText)
            }
        }
    }
}
