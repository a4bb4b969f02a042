/*
 * Shows an amount given in cents as yuan. MoneyFormat.centsToYuan produces the raw string, and
 * groupedYuan adds thousands separators to it. The Text then draws a smaller bold yuan sign
 * followed by bold digits, optionally painted with a gradient brush.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import com.rennolix.app.core.util.MoneyFormat

@Composable
fun MoneyText(cents: Long, modifier: Modifier = Modifier, large: Boolean = false, color: Color = ink, gradient: Boolean = false) {
    val raw = MoneyFormat.centsToYuan(cents)
    val pretty = groupedYuan(raw)
    val style = if (large) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.titleMedium
    val brush = if (gradient) RennolixGradient.hot else null
    Text(
        text = buildAnnotatedString {
            // The currency sign is drawn at 70% of the chosen style's font size.
            withStyle(SpanStyle(brush = brush, fontSize = style.fontSize * 0.7f, fontWeight = FontWeight.Bold)) { append("¥") }
            // "tnum" requests tabular figures so every digit has the same width.
            withStyle(SpanStyle(brush = brush, fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum")) { append(pretty) }
        },
        modifier = modifier,
        color = color,
        style = style,
    )
}

/** Inserts thousands separators for display. */
internal fun groupedYuan(raw: String): String {
    // The minus sign is set aside before grouping, so "-1234.50" becomes "-1,234.50" and a
    // separator never lands beside the sign.
    val negative = raw.startsWith("-")
    val magnitude = raw.removePrefix("-")
    val parts = magnitude.split(".")
    val integer = parts[0]
    // A value with no decimal part is shown with ".00".
    val fraction = if (parts.size > 1) parts[1] else "00"
    // Example "1234567" reversed is "7654321", chunked into "765", "432" and "1", joined as
    // "765,432,1", and reversed back to "1,234,567".
    val groupedInteger = integer.reversed().chunked(3).joinToString(",").reversed()
    return (if (negative) "-" else "") + groupedInteger + "." + fraction
}
