/*
 * Draws a loading placeholder block with a fixed fill colour. The fill's opacity pulses between
 * 0.42 and 0.82 for as long as the block stays in composition, and the caller's modifier sets its
 * size.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Pulsing placeholder block. */
@Composable
fun SkeletonBlock(modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(10.dp)) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Each leg takes 720 ms at a linear rate, and Reverse plays it back down, so one full fade in
    // and out lasts 1440 ms.
    val alpha by transition.animateFloat(
        initialValue = 0.42f,
        targetValue = 0.82f,
        animationSpec = infiniteRepeatable(tween(720, easing = LinearEasing), RepeatMode.Reverse),
        label = "skeleton-alpha",
    )
    // The clip comes before the background so the fill is confined to the given shape.
    Box(modifier = modifier.clip(shape).background(Color(0xFFF0EBE3).copy(alpha = alpha)))
}
