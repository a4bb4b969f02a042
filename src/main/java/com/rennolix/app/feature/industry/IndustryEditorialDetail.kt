/*
 * Renders the header block of an industry item's detail screen in Compose.
 * IndustryEditorialDetailHero picks a section label from item.section and builds a topic line from
 * catalog labels. It then shows the title and branches into an event, cooperation or news layout.
 * The private helpers draw nothing when given blank text, so nullable item fields can be passed to
 * them directly. IndustryFact is a separate public label/value row that switches from side by side
 * to stacked at large font scales. Every composable here draws from the private colour constants.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp

/**
 * Private palette for the composables in this file; the event tint and event ink are used only by
 * the event ticket.
 */
private val DetailInk = Color(0xFF152F2B)

private val DetailMuted = Color(0xFF52645D)

private val DetailRule = Color(0xFFD9DED4)

private val DetailCopper = Color(0xFFA34E31)

private val DetailPartner = Color(0xFFE8EDE2)

private val DetailEventTint = Color(0xFFECECF3)

private val DetailEventInk = Color(0xFF434464)

@Composable
fun IndustryEditorialDetailHero(item: IndustryItem, catalog: IndustryCatalog?) {
    // Any section other than these three returns before anything is emitted, so the hero is empty
    // for unknown sections; the chosen label becomes the copper kicker text.
    val context = when (item.section) {
        "COOPERATION" -> "企业合作"
        "EVENT" -> "行业活动"
        "NEWS" -> "行业动态"
        else -> return
    }
    // Industry and topic codes resolve through catalog.label, and with a null catalog both drop
    // out, leaving the topic empty. Blanks are removed and duplicates merged, so labels "A" and
    // "A" give "A", while "A" and "B" give "A / B".
    val topic = listOfNotNull(
        item.industry?.let { catalog?.label(it) },
        item.topic?.let { catalog?.label(it) },
    )
        .filter { it.isNotBlank() }
        .distinct()
        .joinToString(" / ")
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Thin copper bar, 3dp by 12dp, drawn as a marker in front of the section label.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(12.dp)
                    .background(DetailCopper),
            )
            Text(context, color = DetailCopper, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            if (topic.isNotEmpty()) {
                // weight(1f) gives the topic the remaining row width, so a long topic wraps
                // instead of pushing the label off screen.
                Text(topic, color = DetailMuted, style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
            }
        }
        Text(
            text = item.title,
            style = MaterialTheme.typography.headlineSmall.copy(lineBreak = LineBreak.Heading),
            fontFamily = if (item.section == "NEWS") FontFamily.Serif else null,
            color = DetailInk,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.semantics { heading() },
        )
        // No else branch is needed because the first when already returned for every other
        // section.
        when (item.section) {
            "EVENT" -> {
                EditorialEventTicket(item)
                // The introduction heading is emitted only together with a non-blank summary, so
                // it never appears on its own.
                if (!item.summary.isNullOrBlank()) {
                    EditorialDetailHeading("活动介绍")
                    EditorialDetailSummary(item.summary)
                }
            }
            "COOPERATION" -> {
                EditorialDetailByline(item.organization, item.region)
                // Each resource code is looked up by code in the catalog's resources and replaced
                // by its name. Codes with no match, or any code when the catalog is null, are
                // dropped. The names are joined with an enumeration comma, and the audience card
                // is skipped if nothing resolves.
                val audience = item.resources
                    .mapNotNull { code -> catalog?.resources?.firstOrNull { it.code == code }?.name }
                    .distinct()
                    .joinToString("、")
                if (audience.isNotBlank()) {
                    Surface(shape = RoundedCornerShape(8.dp), color = DetailPartner, contentColor = DetailInk) {
                        Column(Modifier.fillMaxWidth().padding(13.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("适合参与的人", color = DetailMuted, style = MaterialTheme.typography.labelMedium)
                            Text(audience, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
                // Safe to pass a null summary, since the helper returns early on null or blank.
                EditorialDetailSummary(item.summary)
                // The settlement block sits between two dividers and appears only when amountText
                // is non-blank.
                item.amountText?.takeIf { it.isNotBlank() }?.let {
                    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
                        HorizontalDivider(color = DetailRule)
                        Text("结算条件", color = DetailMuted, style = MaterialTheme.typography.labelMedium)
                        Text(it, color = DetailCopper, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                        HorizontalDivider(color = DetailRule)
                    }
                }
                item.qualification?.takeIf { it.isNotBlank() }?.let {
                    EditorialDetailHeading("参与条件")
                    EditorialDetailSummary(it)
                }
            }
            "NEWS" -> {
                // Falls back to organization when sourceName is null or blank; a null organization
                // is then dropped by the byline.
                val source = item.sourceName?.takeIf { it.isNotBlank() } ?: item.organization
                // The published value goes through projectDeadline and then date(true); a null at
                // either step leaves only the source in the byline.
                val publishedAt = projectDeadline(item.publishedAt)?.date(true)
                EditorialDetailByline(source, publishedAt)
                HorizontalDivider(color = DetailRule)
                EditorialDetailSummary(item.summary, editorial = true)
            }
        }
    }
}

@Composable
private fun EditorialDetailByline(vararg values: String?) {
    // Nulls and blanks are removed, duplicates merged and the rest joined with a middle dot; for
    // example ("Org", null, "Org") gives "Org". An empty result draws nothing.
    val text = values.filterNotNull().filter { it.isNotBlank() }.distinct().joinToString(" · ")
    if (text.isNotEmpty()) {
        Text(text, color = DetailMuted, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun EditorialDetailHeading(value: String) {
    Text(
        value,
        color = DetailInk,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.semantics { heading() },
    )
}

@Composable
private fun EditorialDetailSummary(value: String?, editorial: Boolean = false) {
    // Null or blank text emits no composable at all.
    if (value.isNullOrBlank()) return
    Text(
        value,
        color = DetailInk,
        style = if (editorial) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.bodyMedium,
    )
}

@Composable
private fun EditorialEventTicket(item: IndustryItem) {
    val start = industryDate(item.eventStart)
    // The end is omitted when its raw value equals the start, so a single-day event shows one date
    // line. The comparison uses the raw values, before formatting.
    val end = industryDate(item.eventEnd?.takeIf { it != item.eventStart })
    // Label/date pairs are built here; a null formatted date drops its row.
    val dates = listOfNotNull(
        start?.let { "开始" to it },
        end?.let { "结束" to it },
    )
    val location = item.region?.takeIf { it.isNotBlank() }
    // With neither dates nor a non-blank region there is no card at all.
    if (dates.isEmpty() && location == null) return
    Surface(shape = RoundedCornerShape(8.dp), color = DetailEventTint, contentColor = DetailEventInk) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (dates.isNotEmpty()) {
                // The header names the time zone; this composable shows the industryDate strings
                // as returned and does no conversion itself.
                Text("活动时间 · 北京时间", style = MaterialTheme.typography.labelMedium)
                dates.forEach { (label, value) ->
                    Text("$label $value", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                }
            }
            if (location != null) {
                // The divider appears only when both a date section and a location are present.
                if (dates.isNotEmpty()) HorizontalDivider(color = DetailEventInk.copy(alpha = 0.2f))
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The icon is decorative, so its null contentDescription leaves screen readers
                    // reading only the location text.
                    Icon(Icons.Outlined.Place, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(location, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

@Composable
fun IndustryFact(label: String, value: String) {
    // A blank value skips the whole fact, divider included.
    if (value.isBlank()) return
    Column(Modifier.fillMaxWidth()) {
        HorizontalDivider(color = DetailRule)
        val modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
        // Large font scales stack label and value instead of placing them side by side.
        if (LocalDensity.current.fontScale > 1.35f) {
            // The threshold is exclusive: a font scale of 1.3 keeps the row layout, while 1.5
            // stacks the label above the value.
            Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(label, color = DetailMuted, style = MaterialTheme.typography.labelMedium)
                Text(value, color = DetailInk, style = MaterialTheme.typography.bodyMedium)
            }
        } else {
            Row(modifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Weights of 1 to 2.5 give the label about 29% and the value about 71% of the
                // width left after the 12dp gap.
                Text(label, color = DetailMuted, style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                Text(value, color = DetailInk, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(2.5f))
            }
        }
    }
}
