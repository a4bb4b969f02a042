/*
 * Renders an industry feed item as an editorial-style Compose card. IndustryEditorialCard resolves
 * a topic label and a source line, makes the whole card one clickable button, and picks a layout
 * from the item's section and the compact flag. The layouts share small pieces (rubric, caption,
 * body, footer, solar photo) and a fixed palette. Timestamps are parsed as ISO offset date-times
 * and moved to Shanghai time before formatting; strings that fail to parse are shown as they are.
 * Nothing is remembered between compositions, so every value is recomputed from the item and
 * catalog each time.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rennolix.app.R
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Colors are fixed here rather than read from MaterialTheme, so the cards keep this palette
 * whatever the app's color scheme; only typography comes from the theme.
 */
private val EditorialInk = Color(0xFF193E33)

private val EditorialMuted = Color(0xFF50635A)

private val EditorialLine = Color(0xFFD7DFD3)

private val EditorialPaper = Color(0xFFFFFEF9)

private val EditorialCopper = Color(0xFFA14D30)

/**
 * editorialTime converts every parsed instant into this zone, so the dates and times shown here
 * are the same on any device time zone.
 */
private val Shanghai: ZoneId = ZoneId.of("Asia/Shanghai")

/**
 * Month and day with no year or zero padding; day 5 of month 3 renders as 3月5日.
 */
private val PublicationDate: DateTimeFormatter = DateTimeFormatter.ofPattern("M月d日")

/**
 * Year-and-month header shown above the large day number on event cards.
 */
private val EventMonth: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy年 M月")

/**
 * 24-hour clock used for event start and end times.
 */
private val EventTime: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

@Composable
fun IndustryEditorialCard(
    item: IndustryItem,
    catalog: IndustryCatalog?,
    highlighted: Boolean,
    compact: Boolean = false,
    onClick: () -> Unit,
) {
    // Prefers the topic's catalog label and falls back to the industry's label when the topic is
    // null, unlabeled or blank. With a null catalog both lookups give an empty string, and the
    // rubric then shows no text.
    val topic = item.topic?.let { catalog?.label(it) }.orEmpty().ifBlank {
        item.industry?.let { catalog?.label(it) }.orEmpty()
    }
    // A blank source name counts as missing, so the organization is used, or an empty string when
    // that is null too.
    val source = item.sourceName?.takeIf(String::isNotBlank) ?: item.organization.orEmpty()
    // Built once and passed to every layout, so each card fills the width and the whole card is a
    // single click target with the Button role.
    val modifier = Modifier
        .fillMaxWidth()
        .clickable(role = Role.Button, onClick = onClick)
    // Branch order matters: PROJECT is checked before compact, so project items get the full
    // preview even when compact is true. The compact flag overrides the other sections, and any
    // unknown section also falls back to the compact row.
    when {
        item.section == "PROJECT" -> EditorialProjectPreview(item, topic, modifier)
        compact -> EditorialCompact(item, topic, source, modifier)
        item.section == "NEWS" -> EditorialNews(item, topic, source, highlighted, modifier)
        item.section == "COOPERATION" -> EditorialCooperation(item, catalog, topic, source, highlighted, modifier)
        item.section == "EVENT" -> EditorialEvent(item, topic, source, modifier)
        else -> EditorialCompact(item, topic, source, modifier)
    }
}

/**
 * Shows the topic label and/or a bookmark icon for followed items. Returning early when there is
 * neither means no empty Row is emitted, so a parent column using spacedBy adds no gap for it.
 */
@Composable
private fun EditorialRubric(
    text: String,
    following: Boolean,
    color: Color = EditorialCopper,
) {
    if (text.isBlank() && !following) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (text.isNotBlank()) {
            Text(
                text = text,
                style = MaterialTheme.typography.labelMedium,
                color = color,
                fontWeight = FontWeight.SemiBold,
            )
        }
        if (following) {
            Icon(
                Icons.Outlined.BookmarkBorder,
                contentDescription = "已关注",
                tint = color,
                modifier = Modifier.size(14.dp),
            )
        }
    }
}

/**
 * Muted one-style label that emits nothing for blank text. This lets callers pass editorialMeta
 * output, which may be empty, without checking it first.
 */
@Composable
private fun EditorialCaption(text: String, modifier: Modifier = Modifier) {
    if (text.isNotBlank()) {
        Text(
            text = text,
            modifier = modifier,
            style = MaterialTheme.typography.labelMedium,
            color = EditorialMuted,
        )
    }
}

/**
 * Secondary text clamped to maxLines with an ellipsis; null or blank text emits nothing, so
 * callers can pass optional fields directly.
 */
@Composable
private fun EditorialBody(
    text: String?,
    maxLines: Int = 3,
) {
    if (!text.isNullOrBlank()) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = EditorialMuted,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Single-row fallback layout. Event items show their start date and region, and every other
 * section shows source and publish date. For example, a source of "X" with a blank publishedAt
 * gives just "X".
 */
@Composable
private fun EditorialCompact(item: IndustryItem, topic: String, source: String, modifier: Modifier) {
    val meta = if (item.section == "EVENT") {
        editorialMeta(editorialDate(item.eventStart), item.region)
    } else {
        editorialMeta(source, editorialDate(item.publishedAt))
    }
    Column(modifier) {
        Row(
            modifier = Modifier.padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                EditorialRubric(topic, item.following)
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleMedium,
                    color = EditorialInk,
                    fontWeight = FontWeight.SemiBold,
                )
                EditorialCaption(meta)
            }
            Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, tint = EditorialMuted, modifier = Modifier.size(16.dp))
        }
        HorizontalDivider(color = EditorialLine)
    }
}

@Composable
private fun EditorialProjectPreview(item: IndustryItem, topic: String, modifier: Modifier) {
    val shape = RoundedCornerShape(12.dp)
    Surface(
        modifier = modifier.clip(shape),
        shape = shape,
        color = EditorialPaper,
        border = BorderStroke(1.dp, EditorialLine),
    ) {
        Column(
            modifier = Modifier.padding(13.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // Joins the stage text and the topic with " · ", dropping either one when blank.
            EditorialRubric(editorialMeta(industryStage(item.stage), topic), item.following)
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleLarge,
                color = EditorialInk,
                fontWeight = FontWeight.Bold,
            )
            IndustryProjectAmount(item, true)
            // A deadline label is added only when projectDeadline returns a value. Document
            // deadline comes first, then response deadline, which sets their left-to-right order
            // in the row below.
            val deadlines = listOfNotNull(
                projectDeadline(item.documentDeadline, true)?.let { "领标截止" to it },
                projectDeadline(item.responseDeadline)?.let { "投标截止" to it },
            )
            // The year is shown once in the caption when every deadline falls in the same year.
            val sharedYear = deadlines.firstOrNull()?.second?.year?.takeIf { year ->
                deadlines.all { it.second.year == year }
            }
            // With no deadlines the whole tinted block is skipped, and sharedYear is null as well
            // because firstOrNull found nothing.
            if (deadlines.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFEFF3EA), RoundedCornerShape(8.dp))
                        .padding(9.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // When all deadlines share year Y, the caption reads "Y年 · 北京时间" and each date
                    // is asked to leave its year out (date(false)). When the years differ, the
                    // caption drops the year and each date is asked to include its own.
                    EditorialCaption(if (sharedYear == null) "北京时间" else "${sharedYear}年 · 北京时间")
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                        deadlines.forEach { (label, deadline) ->
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                                EditorialCaption(label)
                                // Joins the date and the optional time with a space; a null time
                                // leaves only the date.
                                Text(
                                    text = listOfNotNull(deadline.date(sharedYear == null), deadline.time).joinToString(" "),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = EditorialInk,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }
            }
            // A blank qualification counts as missing, so the summary is shown instead; a null
            // summary is then hidden by EditorialBody.
            val qualification = item.qualification?.takeIf(String::isNotBlank) ?: item.summary
            EditorialBody(qualification, maxLines = 2)
            HorizontalDivider(color = EditorialLine)
            // Region goes on the left and may be empty. The action text depends only on whether
            // the stage is TENDER.
            EditorialFooter(
                item.region.orEmpty(),
                if (item.stage == "TENDER") "查看招标详情" else "查看项目详情",
            )
        }
    }
}

/**
 * Solar-topic items get an image: a wide banner above the text when highlighted, otherwise a small
 * thumbnail to the right. Highlighting also switches the title to a serif headline, adds up to
 * four summary lines, and thickens the bottom divider to 2 dp in the muted color.
 */
@Composable
private fun EditorialNews(item: IndustryItem, topic: String, source: String, highlighted: Boolean, modifier: Modifier) {
    val solar = item.topic == "SOLAR"
    Column(modifier) {
        if (highlighted && solar) {
            EditorialSolarPhoto(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(2.55f)
                    .clip(RoundedCornerShape(6.dp)),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = if (highlighted) 13.dp else 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(if (highlighted) 7.dp else 4.dp),
            ) {
                EditorialRubric(topic, item.following)
                Text(
                    text = item.title,
                    style = if (highlighted) {
                        MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Serif)
                    } else {
                        MaterialTheme.typography.titleMedium
                    },
                    color = EditorialInk,
                    fontWeight = FontWeight.Bold,
                )
                if (highlighted) EditorialBody(item.summary, maxLines = 4)
                EditorialCaption(editorialMeta(source, editorialDate(item.publishedAt)))
            }
            if (!highlighted && solar) {
                EditorialSolarPhoto(
                    Modifier
                        .width(76.dp)
                        .aspectRatio(1.23f)
                        .clip(RoundedCornerShape(5.dp)),
                )
            }
        }
        HorizontalDivider(
            color = if (highlighted) EditorialMuted else EditorialLine,
            thickness = if (highlighted) 2.dp else 1.dp,
        )
    }
}

@Composable
private fun EditorialCooperation(
    item: IndustryItem,
    catalog: IndustryCatalog?,
    topic: String,
    source: String,
    highlighted: Boolean,
    modifier: Modifier,
) {
    // Each resource is mapped to its catalog label, dropping nulls, then deduplicated and joined
    // with "、". For example, resources [A, B, A] labelled x and y give "x、y". A null catalog gives
    // an empty string, and then nothing is shown.
    val requirements = item.resources.mapNotNull { catalog?.label(it) }.distinct().joinToString("、")
    val terms = item.qualification?.takeIf(String::isNotBlank) ?: item.summary
    val solar = item.topic == "SOLAR"
    // Highlighted cooperation items become a bordered card with a dark header; the others are a
    // plain list row with a divider.
    if (highlighted) {
        val shape = RoundedCornerShape(12.dp)
        Surface(
            modifier = modifier.clip(shape),
            shape = shape,
            color = EditorialPaper,
            border = BorderStroke(1.dp, EditorialLine),
        ) {
            Column {
                // The header is at least 105 dp tall and its content is pinned to the bottom-left.
                // matchParentSize sizes the photo and scrim to the box that the text and min
                // height set, rather than to the image. The gradient darkens toward the bottom so
                // the white title stays readable over the photo.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(EditorialInk)
                        .heightIn(min = 105.dp),
                    contentAlignment = Alignment.BottomStart,
                ) {
                    if (solar) {
                        EditorialSolarPhoto(Modifier.matchParentSize())
                        Box(
                            Modifier
                                .matchParentSize()
                                .background(
                                    Brush.verticalGradient(
                                        listOf(Color(0x33234436), Color(0xF0213E35)),
                                    ),
                                ),
                        )
                    }
                    Column(
                        modifier = Modifier.padding(15.dp),
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        EditorialRubric(topic, item.following, color = Color(0xFFF6E3AC))
                        Text(
                            text = item.title,
                            style = MaterialTheme.typography.headlineSmall,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Column(
                    modifier = Modifier.padding(13.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // Amount text appears only when present and non-blank, in copper, above the
                    // requirements.
                    item.amountText?.takeIf(String::isNotBlank)?.let {
                        Text(it, style = MaterialTheme.typography.titleMedium, color = EditorialCopper, fontWeight = FontWeight.Bold)
                    }
                    if (requirements.isNotEmpty()) {
                        Text(requirements, style = MaterialTheme.typography.labelLarge, color = EditorialInk, fontWeight = FontWeight.SemiBold)
                    }
                    EditorialBody(terms)
                    HorizontalDivider(color = EditorialLine)
                    EditorialFooter(source, "查看条件")
                }
            }
        }
    } else {
        Column(modifier) {
            Row(
                modifier = Modifier.padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    // Unlike the highlighted card, the list row puts topic and source together in
                    // the rubric and has no footer.
                    EditorialRubric(editorialMeta(topic, source), item.following)
                    Text(item.title, style = MaterialTheme.typography.titleMedium, color = EditorialInk, fontWeight = FontWeight.Bold)
                    EditorialCaption(requirements)
                    item.amountText?.takeIf(String::isNotBlank)?.let {
                        Text(it, style = MaterialTheme.typography.labelLarge, color = EditorialCopper)
                    }
                    EditorialBody(terms, maxLines = 2)
                }
                if (solar) {
                    EditorialSolarPhoto(Modifier.width(76.dp).aspectRatio(1.3f).clip(RoundedCornerShape(5.dp)))
                }
            }
            HorizontalDivider(color = EditorialLine)
        }
    }
}

/**
 * Event card: the title block, then an optional facts section, then a tinted footer band.
 */
@Composable
private fun EditorialEvent(item: IndustryItem, topic: String, source: String, modifier: Modifier) {
    val shape = RoundedCornerShape(12.dp)
    Surface(
        modifier = modifier.clip(shape),
        shape = shape,
        color = Color(0xFFE8EFE5),
        border = BorderStroke(1.dp, EditorialLine),
    ) {
        Column {
            Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                EditorialRubric(topic, item.following, color = EditorialMuted)
                Text(item.title, style = MaterialTheme.typography.headlineSmall, color = EditorialInk, fontWeight = FontWeight.Bold)
                EditorialBody(item.summary)
            }
            // The dashed divider and facts row appear only if at least one of start, end or region
            // is non-blank, so an event with none of them goes straight to the footer.
            if (!item.eventStart.isNullOrBlank() || !item.eventEnd.isNullOrBlank() || !item.region.isNullOrBlank()) {
                // The canvas is 1 dp tall with side padding, and the line is drawn at its vertical
                // center with 5 dp dashes and 4 dp gaps.
                Canvas(modifier = Modifier.fillMaxWidth().height(1.dp).padding(horizontal = 12.dp)) {
                    drawLine(
                        color = Color(0xFFA2B4A2),
                        start = Offset(0f, size.height / 2),
                        end = Offset(size.width, size.height / 2),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 4.dp.toPx())),
                    )
                }
                EditorialEventFacts(item)
            }
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFDCE8D9))
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                EditorialFooter(source, "查看活动")
            }
        }
    }
}

/**
 * Shows event dates and region. The short form (month header, large day number(s), time caption)
 * is used only when the start parses and the end is either absent or in the same year and month.
 * Otherwise the caption falls back to industryDate for both ends, joined with " · ". An end that
 * is present but fails to parse makes sameMonth false, so it also takes the fallback.
 */
@Composable
private fun EditorialEventFacts(item: IndustryItem) {
    val start = editorialTime(item.eventStart)
    val end = editorialTime(item.eventEnd)
    val sameMonth = start != null && end != null && start.year == end.year && start.month == end.month
    val dateText = when {
        // Example: start day 12 at 09:00 and end day 14 at 17:30 in the same month give the
        // caption "09:00–17:30". With no end, only the start time is shown.
        start != null && (item.eventEnd.isNullOrBlank() || sameMonth) -> {
            if (end != null) "${start.format(EventTime)}–${end.format(EventTime)}" else start.format(EventTime)
        }
        else -> editorialMeta(industryDate(item.eventStart), industryDate(item.eventEnd))
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // dateText can be empty only in the fallback branch, when both industryDate results are
        // blank; the date column is then left out and the region takes the row.
        if (dateText.isNotEmpty()) {
            Column(Modifier.weight(1.25f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // Same condition as the dateText branch, so the header and day number appear only
                // alongside the time caption.
                if (start != null && (item.eventEnd.isNullOrBlank() || sameMonth)) {
                    EditorialCaption(start.format(EventMonth))
                    Text(
                        text = buildString {
                            // Days are zero-padded. A non-null end here means eventEnd was
                            // non-blank, so sameMonth must hold; comparing only the day is
                            // therefore enough. For example, days 12 and 14 render "12–14", and a
                            // same-day event renders "12".
                            append("%02d".format(start.dayOfMonth))
                            if (end != null && end.dayOfMonth != start.dayOfMonth) {
                                append("–%02d".format(end.dayOfMonth))
                            }
                        },
                        style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Serif),
                        color = EditorialInk,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                EditorialCaption(dateText)
            }
        }
        // The region column has weight 1 against 1.25 for the date column, so the date side gets
        // slightly more width when both are present.
        item.region?.takeIf(String::isNotBlank)?.let {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Place, null, tint = EditorialMuted, modifier = Modifier.size(15.dp))
                Text(it, style = MaterialTheme.typography.labelLarge, color = EditorialInk, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * The caption takes the remaining width, with the action label and arrow on the right. The
 * weighted Box stays even when the caption is blank, which keeps the action right-aligned.
 */
@Composable
private fun EditorialFooter(text: String, action: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            EditorialCaption(text)
        }
        Text(action, style = MaterialTheme.typography.labelMedium, color = EditorialInk, fontWeight = FontWeight.SemiBold)
        Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, tint = EditorialInk, modifier = Modifier.size(14.dp))
    }
}

/**
 * Decorative image with no content description, cropped to whatever size and aspect ratio the
 * caller's modifier gives.
 */
@Composable
private fun EditorialSolarPhoto(modifier: Modifier) {
    Image(
        painter = painterResource(R.drawable.industry_tender_solar),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

/**
 * Drops nulls and blank strings, then joins the rest with " · ". For example, ("A", null, " ",
 * "B") gives "A · B", and all-empty input gives "".
 */
private fun editorialMeta(vararg values: String?): String =
    values.filterNotNull().filter(String::isNotBlank).joinToString(" · ")

/**
 * A parsed timestamp becomes "M月d日" in Shanghai time. A non-blank string that fails to parse is
 * returned unchanged so it is still shown, and null or blank input gives null.
 */
private fun editorialDate(value: String?): String? =
    editorialTime(value)?.format(PublicationDate) ?: value?.takeIf(String::isNotBlank)

/**
 * OffsetDateTime.parse expects an ISO date-time with an offset, so strings without one fail.
 * runCatching turns any parse failure into null, as it does for null input.
 */
private fun editorialTime(value: String?): ZonedDateTime? =
    value?.let { runCatching { OffsetDateTime.parse(it).atZoneSameInstant(Shanghai) }.getOrNull() }
