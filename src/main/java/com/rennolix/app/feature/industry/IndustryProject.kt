/*
 * Renders one industry project as a vertical card made of a cover, an amount row, a deadline
 * schedule, a qualification or summary block, and a footer with a source link and a detail button.
 * IndustryProjectCard calls the other composables in that fixed order. Each section emits nothing
 * when the field it reads is null or blank. projectDeadline turns offset timestamps into year, day
 * and time parts in one fixed zone for the schedule. The colours, formatters and zone are shared
 * at file level.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rennolix.app.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Every parsed deadline is moved into this zone before its year, day and time are read. For
 * example, 2024-03-01T17:00Z becomes 2024-03-02 01:00, so both the day and the year can differ
 * from the raw string.
 */
private val projectZone: ZoneId = ZoneId.of("Asia/Shanghai")

private val projectDayFormat: DateTimeFormatter =
    DateTimeFormatter.ofPattern("")

private val projectTimeFormat: DateTimeFormatter =
    DateTimeFormatter.ofPattern("")

/**
 * A document deadline at exactly this time is shown as a date only. LocalTime equality also
 * compares nanoseconds, so 23:59:59.5 does not match and keeps its time.
 */
private val documentEndOfDay: LocalTime = LocalTime.of(23, 59, 59)

val ProjectInk = Color(0xFF204846)

private val ProjectMuted = Color(0xFF536761)

private val ProjectTint = Color(0xFFEAF2EF)

private val ProjectRule = Color(0xFFD9E5E0)

private val ProjectAccent = Color(0xFFFFD793)

private val decimalCapAmount = Regex("")

/**
 * Returns null for null or blank input. Text that fails to parse as an ISO offset date-time is
 * returned whole as the day, with a null year, so it still shows as written. Passing document =
 * true enables the end-of-day rule.
 */
fun projectDeadline(value: String?, document: Boolean = false): ProjectDeadline? {
    if (value.isNullOrBlank()) return null
    // 同一时刻先换算到项目时区，再提取日期和时间；无法解析时原样作为日期显示
    val parsed = runCatching {
        OffsetDateTime.parse(value).atZoneSameInstant(projectZone)
    }.getOrNull()
        ?: return ProjectDeadline(year = null, day = value)
    // The time becomes null only when document is true and the zoned time equals documentEndOfDay
    // exactly. Every other time is kept.
    val time = parsed.toLocalTime().takeUnless { document && it == documentEndOfDay }
    // The time is formatted from the full zoned value, not from the local variable. That variable
    // only decides whether a time part is present.
    return ProjectDeadline(
        year = parsed.year.toString(),
        day = projectDayFormat.format(parsed),
        time = time?.let { projectTimeFormat.format(parsed) },
    )
}

/** 项目封面：阶段、标题和地区信息；太阳能项目带底图。 */
@Composable
fun IndustryProjectCover(
    item: IndustryItem,
    extra: String?,
    onClick: (() -> Unit)? = null,
) {
    val cover = RoundedCornerShape(14.dp)
    // Only the exact topic "SOLAR" switches on the photo, the gradient, the taller 180dp minimum
    // height (132dp otherwise) and the extra label in the metadata row.
    val powerCover = item.topic == "SOLAR"
    // Clipping comes before the background and the click modifier, so both the fill and the ripple
    // follow the rounded corners. Without onClick the cover gets no click or button semantics.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cover)
            .background(ProjectInk)
            .then(if (onClick != null) Modifier.clickable(
                role = Role.Button,
                onClickLabel = "查看项目详情",
                onClick = onClick,
            ) else Modifier)
            .heightIn(min = if (powerCover) 180.dp else 132.dp),
        contentAlignment = Alignment.BottomStart,
    ) {
        if (powerCover) {
            // The image is decorative and uses matchParentSize, so it takes no part in measuring.
            // The Box height comes from the text column and the minimum height.
            Image(
                painter = painterResource(R.drawable.industry_tender_solar),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
            // This gradient layer sits between the photo and the text column. Its three stops run
            // from top to bottom.
            Box(
                Modifier.matchParentSize().background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0x18112C37),
                            Color(0xB10E2A36),
                            Color(0xF40A232D),
                        ),
                    ),
                ),
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A TENDER stage uses a fixed label. Any other stage uses industryStage and falls back
            // to an empty string when that returns null.
            val stageText = if (item.stage == "TENDER") "" else industryStage(item.stage).orEmpty()
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.width(15.dp).height(2.dp).background(ProjectAccent))
                Text(stageText, color = ProjectAccent, style = MaterialTheme.typography.labelLarge)
                if (item.following) Text("", color = ProjectAccent, style = MaterialTheme.typography.labelSmall)
            }
            Text(
                text = item.title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall.copy(lineBreak = LineBreak.Heading),
            )
            // The region is added only when it is not blank. Extra is added whenever it is not
            // null, even when it is blank.
            val metadata = listOfNotNull(
                item.region.takeIf { !it.isNullOrBlank() },
                extra,
            ).joinToString("")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon test runs on the joined text. If the region is missing and extra is
                // null or blank, no pin is shown.
                if (metadata.isNotBlank()) {
                    Icon(
                        Icons.Outlined.Place,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.White,
                    )
                }
                // The weight gives the metadata all spare width, which pushes the solar label to
                // the far end of the row.
                Text(
                    metadata,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (powerCover) Text("", color = Color.White, style = MaterialTheme.typography.labelSmall)
            }
            if (item.industry == "") {
                // A null or blank organization adds no line.
                item.organization?.takeIf(String::isNotBlank)?.let {
                    Text(it, color = Color(0xFFE5EDE8), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** 金额左侧标签、右侧超大号数字。 */
@Composable
fun IndustryProjectAmount(item: IndustryItem, centsUnderThousand: Boolean = false) {
    // A null or whitespace-only amount emits nothing, so the card has no amount row.
    item.amountText?.trim()?.takeIf(String::isNotEmpty)?.let { amount ->
        // 按前缀拆出左侧标签，其余部分为金额
        val (label, value) = if (amount.startsWith("") && amount.removePrefix("").isNotBlank()) {
            "" to amount.removePrefix("").trimStart(*charArrayOf())
        } else if (amount.startsWith("") && amount.removePrefix("").isNotBlank()) {
            "" to amount.removePrefix("").trimStart(*charArrayOf())
        } else {
            "" to amount
        }
        // Rewriting happens only when the caller asks for it and the last-branch label was chosen.
        // The whole value must match the regex, and group 1 is rounded to two places with HALF_UP.
        // The result is used only if it is non-zero and different by compareTo, which ignores
        // scale. For example, 12.345 becomes 12.35. The value 12.3 stays 12.3 because 12.30
        // compares equal, and 0.004 stays as it is because it rounds to zero.
        val normalized = if (centsUnderThousand && label == "") {
            val decimal = decimalCapAmount.matchEntire(value)
                ?.groupValues
                ?.get(1)
                ?.let(::BigDecimal)
            decimal
                ?.setScale(2, RoundingMode.HALF_UP)
                ?.takeIf { it.signum() != 0 && it.compareTo(decimal) != 0 }
                ?.toPlainString()
                ?.let { "${it}" }
                ?: value
        } else value
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label keeps its own width. The weighted amount fills the rest of the row and is
            // right-aligned.
            Text(label, modifier = Modifier.padding(end = 12.dp), color = ProjectMuted, style = MaterialTheme.typography.labelLarge)
            Text(
                normalized,
                modifier = Modifier.weight(1f),
                color = ProjectInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
}

/** 两个截止时间分列；共同年份只显示一次。 */
@Composable
fun IndustryProjectSchedule(item: IndustryItem) {
    // Only the document deadline uses the end-of-day rule. The response deadline always keeps its
    // time.
    val document = projectDeadline(item.documentDeadline, true)
    val opening = projectDeadline(item.responseDeadline)
    // Missing deadlines are dropped, and the order stays document first, then response.
    val entries = listOfNotNull(
        document?.let { "" to it },
        opening?.let { "" to it },
    )
    // With neither deadline present, the whole panel is skipped.
    if (entries.isEmpty()) return
    // The first entry's year is used only if every entry has the same year. A single entry always
    // shares its own year. Years of 2024 and 2025, or a null year from unparsed text, leave
    // sharedYear null.
    val sharedYear = entries.first().second.year.takeIf { year -> entries.all { it.second.year == year } }
    Surface(shape = RoundedCornerShape(12.dp), color = ProjectTint, contentColor = ProjectInk) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // The header shows the year and time-zone note only when a shared year exists.
                // Otherwise it shows empty text.
                Text(sharedYear?.let { "${it}年 · 北京时间" }.orEmpty(), color = ProjectMuted, style = MaterialTheme.typography.labelSmall)
            }
            // IntrinsicSize.Min bounds the row height by the taller column. This lets the
            // VerticalDivider stretch to that height instead of growing without limit.
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A divider goes before every column except the first.
                entries.forEachIndexed { index, (label, deadline) ->
                    if (index > 0) VerticalDivider(color = ProjectRule)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(label, color = ProjectMuted, style = MaterialTheme.typography.labelMedium)
                        // The date and the time are joined with a space. A null time leaves the
                        // date alone. Date is told to include the year only when no shared year is
                        // shown.
                        val value = listOfNotNull(deadline.date(sharedYear == null), deadline.time)
                            .joinToString(" ")
                        Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        }
    }
}

/** 资格要求块。 */
@Composable
fun IndustryProjectQualification(item: IndustryItem, comfortableDensity: Boolean) {
    // A null or blank qualification emits nothing.
    item.qualification?.takeIf(String::isNotBlank)?.let { value ->
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Shield, contentDescription = null, modifier = Modifier.size(15.dp), tint = ProjectInk)
                val label = if (item.stage == "TENDER") "" else ""
                Text(label, color = ProjectInk, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            }
            Text(
                value, color = ProjectMuted, style = MaterialTheme.typography.bodyMedium,
                maxLines = if (comfortableDensity) 3 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Stacks the sections 11dp apart. Both the cover and the detail button call onDetail.
 */
@Composable
fun IndustryProjectCard(
    item: IndustryItem,
    extra: String?,
    onSourceClick: (() -> Unit)?,
    onDetail: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(11.dp)) {
        IndustryProjectCover(item, extra, onClick = onDetail)
        // The card always asks for amount rounding.
        IndustryProjectAmount(item, centsUnderThousand = true)
        IndustryProjectSchedule(item)

        // Qualification takes priority over summary, so at most one of them appears.
        if (!item.qualification.isNullOrBlank()) {
            IndustryProjectQualification(item, comfortableDensity = true)
        } else if (!item.summary.isNullOrBlank()) {
            Text(item.summary, color = ProjectMuted, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }

        HorizontalDivider(color = ProjectRule)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The weighted box takes the remaining width, so the detail button stays at the end.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                val sourceName = item.sourceName?.takeIf(String::isNotBlank)
                // With a click handler, the link button appears even without a source name,
                // showing empty text and the icon. Without a handler, plain text appears only for
                // a non-blank name, and otherwise the box is empty.
                if (onSourceClick != null) {
                    TextButton(
                        onClick = onSourceClick,
                        contentPadding = PaddingValues(end = 5.dp),
                        colors = ButtonDefaults.textButtonColors(contentColor = ProjectMuted),
                    ) {
                        // The unfilled weight lets a long name shrink inside the button without
                        // pushing the link icon out.
                        Text(sourceName.orEmpty(), modifier = Modifier.weight(1f, fill = false), style = MaterialTheme.typography.labelMedium)
                        Spacer(Modifier.width(4.dp))
                        Icon(Icons.Outlined.Link, contentDescription = "打开来源原文", modifier = Modifier.size(14.dp))
                    }
                } else if (sourceName != null) {
                    Text(sourceName, color = ProjectMuted, style = MaterialTheme.typography.labelMedium)
                }
            }
            Button(
                onClick = onDetail,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                shape = RoundedCornerShape(9.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ProjectInk, contentColor = Color.White),
            ) {
                // The button text depends on whether the stage is TENDER.
                Text(if (item.stage == "TENDER") "查看招标详情" else "查看项目详情", style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.width(5.dp))
                Icon(Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = null, modifier = Modifier.size(16.dp))
            }
        }
    }
}
