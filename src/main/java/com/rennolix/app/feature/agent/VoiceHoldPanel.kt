/*
 * Works out which of two options a held finger is over and draws a floating chooser for them.
 * holdChoiceAt turns the finger's lift distance and horizontal position into Voice, Text or null.
 * The caller passes that result as hovered to HoldChoicePanel, which animates in and out with
 * visible and highlights the matching HoldOption. Touch tracking and gesture state stay with the
 * caller.
 */
package com.rennolix.app.feature.agent

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.brand

/**
 * ARGB colour whose leading 0xCC alpha leaves the panel partly transparent.
 */
private val HoldPanelBg = Color(0xCC20262F)

/**
 * Which option the finger is currently over — pure maths, no touch handling here.
 * Returns `null` when [liftPx] is below [activatePx].
 * The panel is split into two halves by [panelWidthPx]: left is voice, right is text.
 */
internal fun holdChoiceAt(
    liftPx: Float,
    panelXpx: Float,
    panelWidthPx: Float,
    activatePx: Float,
): HoldChoice? {
    // The comparison is strict, so a lift exactly equal to activatePx already counts as chosen:
    // with activatePx 48, a lift of 30 gives null and a lift of 48 goes on.
    if (liftPx < activatePx) return null
    // With width 240 the midpoint is 120, so x 119.9 gives Voice and x 120 gives Text; x left of
    // the panel still reads as Voice and x past its right edge as Text.
    return if (panelXpx < panelWidthPx / 2f) HoldChoice.Voice else HoldChoice.Text
}

/**
 * The floating voice-vs-text chooser. Pure presentation:
 * the two options stretch evenly across a rounded dark panel, [hovered] paints the one the
 * finger is over in [brand]. The gesture is driven by the caller; this composable only draws.
 */
@Composable
internal fun HoldChoicePanel(
    visible: Boolean,
    hovered: HoldChoice?,
    leftLabel: String,
    rightLabel: String,
    leftIcon: ImageVector,
    rightIcon: ImageVector,
    modifier: Modifier = Modifier,
) {
    // It enters with a 120 ms fade and grows from 92% scale, and exits with a shorter 90 ms fade
    // only.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(120)) + scaleIn(tween(120), initialScale = 0.92f),
        exit = fadeOut(tween(90)),
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .width(240.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(HoldPanelBg)
                .padding(6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The left slot is fixed to Voice and the right to Text, matching the halves in
            // holdChoiceAt, and equal weights keep each half the same width.
            HoldOption(leftLabel, leftIcon, selected = hovered == HoldChoice.Voice, modifier = Modifier.weight(1f))
            HoldOption(rightLabel, rightIcon, selected = hovered == HoldChoice.Text, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun HoldOption(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    // The scale modifier only changes drawing, not layout, so a selected option can grow 5%
    // without shifting its neighbour.
    val scale by animateFloatAsState(targetValue = if (selected) 1.05f else 1f, label = "hold-option-scale")
    Row(
        modifier = modifier
            .scale(scale)
            .clip(RoundedCornerShape(22.dp))
            .background(if (selected) brand else Color.Transparent)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon has no content description, so the Text label beside it carries the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (selected) Color.White else Color.White.copy(alpha = 0.72f),
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = label,
            style = RennolixType.caption,
            color = if (selected) Color.White else Color.White.copy(alpha = 0.85f),
            fontWeight = FontWeight.Medium,
        )
    }
}
