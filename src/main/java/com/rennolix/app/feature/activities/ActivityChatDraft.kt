/*
 * Supports an @-mention chat draft. It finds the mention query at the cursor, shifts stored
 * mention ranges as the text is edited, and trims the draft into a post request with offsets
 * rebased to the trimmed content. It also turns a notification link into a chat target.
 * updateActivityChatMentions works out the edited span and hands it to
 * replaceActivityChatMentions.
 */
package com.rennolix.app.feature.activities

import androidx.compose.ui.text.input.TextFieldValue
import com.rennolix.app.core.network.ActivityChatMention
import com.rennolix.app.core.network.ActivityChatPostRequest
import com.rennolix.app.core.network.NotificationItem

internal fun activityChatMentionQuery(
    text: String,
    cursor: Int,
    mentions: List<ActivityChatMention>,
): ActivityChatMentionQuery? {
    // The search starts just before the cursor. A cursor of 0 gives a start of -1, so nothing is
    // found.
    val at = text.lastIndexOf('@', cursor - 1)
    // An '@' inside an existing mention belongs to that mention and does not start a query.
    if (at < 0 || mentions.any { at in it.start until it.end }) return null
    val query = text.substring(at + 1, cursor)
    // A query never spans a line break.
    if (query.any { it == '\n' || it == '\r' }) return null
    return ActivityChatMentionQuery(at, query)
}

/** Keeps mention offsets aligned with edits to the draft text. */
internal fun updateActivityChatMentions(
    oldValue: TextFieldValue,
    newValue: TextFieldValue,
    mentions: List<ActivityChatMention>,
): List<ActivityChatMention> {
    val oldText = oldValue.text
    val newText = newValue.text
    if (oldText == newText || mentions.isEmpty()) return mentions
    // The edit is modelled as old [oldStart, oldEnd) replaced by new [oldStart, newEnd). Example:
    // backspace in "ab|cd" gives "a|cd" with delta -1, oldStart 1, oldEnd max(2, 2)=2 and newEnd
    // 1.
    val delta = newText.length - oldText.length
    val oldStart = minOf(oldValue.selection.min, newValue.selection.min)
    val oldEnd = maxOf(oldValue.selection.max, oldStart - delta)
    val newEnd = oldEnd + delta
    // The selection-based span is used only when the text before and after it is unchanged.
    if (
        oldEnd <= oldText.length &&
        newEnd >= oldStart &&
        oldText.regionMatches(0, newText, 0, oldStart) &&
        oldText.regionMatches(oldEnd, newText, newEnd, oldText.length - oldEnd)
    ) {
        return replaceActivityChatMentions(mentions, oldStart, oldEnd, delta)
    }
    // Fall back to diffing the texts by common prefix and suffix.
    val prefix = oldText.commonPrefixWith(newText).length
    val oldSuffix = oldText.substring(prefix)
    val newSuffix = newText.substring(prefix)
    // The suffix is measured on what follows the prefix, so the prefix and suffix never overlap.
    val suffix = oldSuffix.commonSuffixWith(newSuffix).length
    return replaceActivityChatMentions(mentions, prefix, oldText.length - suffix, delta)
}

internal fun replaceActivityChatMentions(
    mentions: List<ActivityChatMention>,
    start: Int,
    end: Int,
    delta: Int,
): List<ActivityChatMention> = mentions.mapNotNull { mention ->
    when {
        // A mention wholly before the span is kept, one wholly after it shifts by delta, and one
        // touching the span is dropped.
        mention.end <= start -> mention
        mention.start >= end -> mention.copy(start = mention.start + delta, end = mention.end + delta)
        else -> null
    }
}

internal fun activityChatPost(
    raw: String,
    mentions: List<ActivityChatMention>,
    replyToMessageId: Long?,
): ActivityChatPostRequest {
    val trimmed = raw.trim()
    // Whitespace-only input yields empty content with no mentions or reply id.
    if (trimmed.isEmpty()) return ActivityChatPostRequest(content = trimmed)
    // Trimmed content starts at the first non-whitespace index. Example: with raw "  hi @bo ",
    // firstRaw is 2, so the mention [5,8) becomes [3,6).
    val firstRaw = raw.indexOfFirst { !it.isWhitespace() }
    val kept = mentions
        .filter {
            // Only non-empty mentions that lie fully inside the trimmed text are kept.
            it.start >= firstRaw &&
                it.end > it.start &&
                it.end <= firstRaw + trimmed.length
        }
        .sortedBy { it.start }
        .map { it.copy(start = it.start - firstRaw, end = it.end - firstRaw) }
    return ActivityChatPostRequest(
        content = trimmed,
        mentions = kept,
        replyToMessageId = replyToMessageId,
    )
}

/** Parses a link id of the form `<activityId>:<messageId>`. */
internal fun NotificationItem.activityChatTarget(): ActivityChatTarget? {
    if (type != "ACTIVITY_CHAT_MENTION" || linkType != "ACTIVITY_CHAT") return null
    val linkId = linkId ?: return null
    // The message id follows the last colon. An activity id containing a colon, as in "a:b:5", is
    // rejected, and "act1:42" gives ("act1", 42).
    val separator = linkId.lastIndexOf(':')
    if (separator <= 0) return null
    val activityId = linkId.substring(0, separator)
    if (activityId.isBlank() || ':' in activityId) return null
    // The message id must parse as a positive Long.
    val messageId = linkId.substring(separator + 1).toLongOrNull()?.takeIf { it > 0L } ?: return null
    return ActivityChatTarget(activityId, messageId)
}
