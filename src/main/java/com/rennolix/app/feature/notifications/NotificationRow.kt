/*
 * Draws one notification as a tappable card: a fixed-width slot that holds an orange dot only when
 * unread, then a column with the title, an optional body and an optional time.
 */
package com.rennolix.app.feature.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmInk3
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.network.NotificationItem
import com.rennolix.app.core.util.TimeText

/** 一条消息：标题、正文、时间；未读时标题加粗并带橙点。 */
@Composable
internal fun NotificationRow(item: NotificationItem, onClick: () -> Unit) {
    // Modifier order matters here: the first padding leaves a gap outside the card, clickable sits
    // on the card so the whole card including its inner padding is the tap target, and the last
    // padding spaces the content inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.l, vertical = Spacing.xs)
            .warmCard(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(Spacing.l),
        horizontalArrangement = Arrangement.spacedBy(Spacing.m),
        verticalAlignment = Alignment.Top,
    ) {
        // 未读点占固定宽度，已读行也留位，标题保持对齐
        Box(Modifier.padding(top = 7.dp).size(8.dp)) {
            if (!item.read) {
                Box(Modifier.size(8.dp).background(warmOrange, CircleShape))
            }
        }
        // weight(1f) gives the text column all the width left after the dot slot, so long titles
        // and bodies ellipsize instead of widening the card.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            // The title is held to one line and turns semibold for unread items; this is the only
            // text style that changes with read state.
            Text(
                text = item.title,
                style = RennolixType.cardTitle,
                fontWeight = if (item.read) FontWeight.Normal else FontWeight.SemiBold,
                color = warmInk,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank body is left out entirely rather than drawn empty, so spacedBy adds no extra
            // gap between the title and the time.
            if (item.body.isNotBlank()) {
                Text(
                    text = item.body,
                    style = RennolixType.body,
                    color = warmInk2,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // When TimeText.short gives back an empty string, the time line is left out the same
            // way as a blank body.
            val time = TimeText.short(item.createdAt)
            if (time.isNotEmpty()) {
                Text(text = time, style = RennolixType.micro, color = warmInk3)
            }
        }
    }
}
