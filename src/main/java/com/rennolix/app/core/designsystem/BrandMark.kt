/*
 * Draws the brand lockup: a canvas badge of two overlapping tinted ovals, optionally inside a
 * rounded frame, followed by an optional Chinese title and English wordmark. RennolixBrandMark
 * lays these out in a Row and gets the badge from RennolixDBadge, which passes framed = true to
 * YoubanMark. YoubanMark scales all its geometry from a 36-unit design grid to the canvas. Draw
 * order matters: the frame first, then the warm oval, then the cool oval multiplied over it.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 「RENNOLIX / 有伴」品牌字标：徽标加可选的文字。 */
@Composable
fun RennolixBrandMark(
    modifier: Modifier = Modifier,
    badgeSize: Dp = 48.dp,
    titleSize: Int = 22,
    englishSize: Int = 11,
    titleColor: Color = Ink,
    englishColor: Color = Ink2,
    showText: Boolean = true,
    showEnglish: Boolean = true,
) {
    // The Row centres the badge and text vertically; Arrangement.Center only shows when the
    // caller's modifier gives the Row more width than its content needs.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        RennolixDBadge(size = badgeSize)
        // showEnglish only has an effect when showText is true, because the English line is nested
        // inside this branch.
        if (showText) {
            Spacer(Modifier.width(Spacing.M))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The sizes are plain Ints turned into sp, so the defaults of 22 and 11 make the
                // title twice the height of the English line.
                Text(
                    "有伴",
                    style = TextStyle(
                        color = titleColor,
                        fontSize = titleSize.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
                if (showEnglish) {
                    Text(
                        "RENNOLIX",
                        style = TextStyle(
                            color = englishColor,
                            fontSize = englishSize.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 1.2.sp,
                        ),
                    )
                }
            }
        }
    }
}

@Composable
fun RennolixDBadge(size: Dp, modifier: Modifier = Modifier) {
    // Always framed, so the badge gets the white rounded backing.
    YoubanMark(modifier = modifier, size = size, framed = true)
}

/** Youban mark: two overlapping tinted halos, optionally inside a rounded frame. */
@Composable
fun YoubanMark(
    modifier: Modifier = Modifier,
    size: Dp = 34.dp,
    framed: Boolean = true,
) {
    // modifier.size gives equal width and height, and the semantics block lets screen readers
    // announce the title for this purely graphic canvas.
    Canvas(modifier.size(size).semantics { contentDescription = "有伴" }) {
        // Every coordinate below is in units of a 36-unit grid based on the shorter side, so a 72
        // px canvas gives unit = 2, an 11-unit corner radius of 22 px and a 2 px stroke.
        val unit = this.size.minDimension / 36f
        if (framed) {
            val radius = CornerRadius(11f * unit, 11f * unit)
            // The opaque white fill is drawn first so the Multiply blend below has a white
            // background to darken against.
            drawRoundRect(color = Color.White, cornerRadius = radius)
            // The stroke is centred on its path, so insetting by half a unit and shrinking by one
            // unit keeps the one-unit-wide border fully inside the canvas.
            drawRoundRect(
                color = Color(0xFFF0ECE6),
                topLeft = androidx.compose.ui.geometry.Offset(0.5f * unit, 0.5f * unit),
                size = androidx.compose.ui.geometry.Size(this.size.width - unit, this.size.height - unit),
                cornerRadius = radius,
                style = Stroke(width = unit),
            )
        }
        // Each oval is 14.4 by 17.6 units. The centres sit at x 14.5 and 21.5, so the ovals
        // overlap across about 7.4 units. The values top and bottom only place the gradient ends.
        val rx = 7.2f * unit
        val ry = 8.8f * unit
        val cy = 18f * unit
        val top = 8f * unit
        val bottom = 28f * unit
        // Warm left halo, tilted to the left.
        withTransform({ rotate(-14f, pivot = Offset(14.5f * unit, cy)) }) {
            // topLeft is the centre minus the radii, so the left oval spans x 7.3 to 21.7. Its
            // rotation pivots on that same centre, so the oval tilts in place.
            drawOval(
                brush = Brush.linearGradient(
                    colors = listOf(Color(0xFFFF7849), Color(0xFFFF9E75)),
                    start = Offset(6f * unit, top),
                    end = Offset(22f * unit, bottom),
                ),
                topLeft = Offset(14.5f * unit - rx, cy - ry),
                size = Size(rx * 2, ry * 2),
                alpha = 0.9f,
            )
        }
        // Cool right halo, tilted to the right and multiplied over the left one.
        withTransform({ rotate(14f, pivot = Offset(21.5f * unit, cy)) }) {
            // Multiply with alpha 0.8 darkens only where this oval covers the orange one, which
            // produces the deeper overlap colour.
            drawOval(
                brush = Brush.linearGradient(
                    colors = listOf(Color(0xFF5B6EF5), Color(0xFF8B9BFF)),
                    start = Offset(14f * unit, top),
                    end = Offset(30f * unit, bottom),
                ),
                topLeft = Offset(21.5f * unit - rx, cy - ry),
                size = Size(rx * 2, ry * 2),
                alpha = 0.8f,
                blendMode = BlendMode.Multiply,
            )
        }
    }
}
