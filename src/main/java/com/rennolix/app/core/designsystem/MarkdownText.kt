/*
 * Renders a small Markdown subset into an AnnotatedString for a Compose Text. parseMarkdown splits
 * the input on newlines and handles each line's prefixes: it strips a heading marker and later
 * bolds that line, and swaps a leading bullet marker for a bullet glyph. It then passes the rest
 * of the line to appendInlineMarkdown, which walks it left to right, emitting plain text, bold
 * spans and monospace code spans in order. The colour given to MarkdownText sets the text colour
 * and also tints the code-span background.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/** Small inline Markdown renderer: `**bold**`, `` `code` ``, headings, and `-`/`*` bullets. */
@Composable
fun MarkdownText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = RennolixType.body,
    color: Color = ink,
) {
    Text(text = parseMarkdown(text, color), modifier = modifier, style = style, color = color)
}

private val BOLD_INLINE = Regex("\\*\\*(.+?)\\*\\*")
private val CODE_INLINE = Regex("`([^`\\n]+?)`")
private val HEADING_PREFIX = Regex("^#{1,6}\\s*")
private val BULLET_PREFIX = Regex("^[-*]\\s+")

internal fun parseMarkdown(text: String, color: Color = ink): AnnotatedString {
    return buildAnnotatedString {
        text.split('\n').forEachIndexed { index, original ->
            if (index > 0) append('\n')
            var line = original
            // Detection happens before stripping, so the marker is gone from the text but the line
            // still gets bold; the bullet check runs after stripping, so "# - item" also gets a
            // bullet.
            val isHeading = HEADING_PREFIX.containsMatchIn(line)
            line = line.replaceFirst(HEADING_PREFIX, "")
            BULLET_PREFIX.find(line)?.let {
                append("•  ")
                line = line.substring(it.value.length)
            }
            // Captured after the bullet glyph is appended, so a heading's bold covers only the
            // line text and not the glyph.
            val lineStart = length
            appendInlineMarkdown(line, color)
            if (isHeading) addStyle(SpanStyle(fontWeight = FontWeight.Bold), lineStart, length)
        }
    }
}

private fun AnnotatedString.Builder.appendInlineMarkdown(line: String, color: Color) {
    var cursor = 0
    while (cursor < line.length) {
        // Kept in its own variable so the identity check below can tell a bold winner from a code
        // winner.
        val boldMatch = BOLD_INLINE.find(line, cursor)
        // Earliest of the next bold or code span wins.
        val nextDelimiter = listOfNotNull(
            boldMatch,
            CODE_INLINE.find(line, cursor),
        ).minByOrNull { it.range.first }
        // An unclosed "**" or backtick never matches, so its delimiter falls through here and is
        // appended literally.
        if (nextDelimiter == null) {
            append(line.substring(cursor))
            return
        }
        // Example "a **b** `c`": the bold match at 2..6 appends "a " and bold "b", and the cursor
        // moves to 7. The code match at 8..10 then appends " " and monospace "c", and the cursor
        // moves to 11, ending the loop.
        append(line.substring(cursor, nextDelimiter.range.first))
        if (nextDelimiter === boldMatch) {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(nextDelimiter.groupValues[1]) }
        } else {
            // The code background is the text colour at 8% opacity, so it follows whatever colour
            // the caller passes.
            withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = color.copy(alpha = 0.08f))) {
                append(nextDelimiter.groupValues[1])
            }
        }
        cursor = nextDelimiter.range.last + 1
    }
}
