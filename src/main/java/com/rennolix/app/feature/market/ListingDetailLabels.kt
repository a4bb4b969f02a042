/*
 * Turns listing fields into display text: a city table parsed from a raw resource feeds
 * listingCityLabel's code lookup, while statuses map to fixed labels.
 */
package com.rennolix.app.feature.market

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.rennolix.app.R
import com.rennolix.app.core.network.Listing

@Composable
fun listingCityNames(): Map<String, String> {
    val context = LocalContext.current
    val resources = context.resources
    // Keyed on resources, so the file is parsed once rather than on every recomposition.
    return remember(resources) {
        resources.openRawResource(R.raw.listing_city_names).bufferedReader(Charsets.UTF_8)
            .use { readListingCityNames(it.lineSequence()) }
    }
}

// Tab-separated lines: code, name and an optional alias; lines starting with '#' are comments.
fun readListingCityNames(lines: Sequence<String>): Map<String, String> = buildMap {
    lines.forEach { line ->
        if (!line.startsWith('#')) {
            val columns = line.split('\t')
            if (columns.size >= 2) {
                put(columns[0], columns[1])
                // Aliases map to the same name, and a repeated key keeps the last line's value.
                columns.getOrNull(2)?.let { put(it, columns[1]) }
            }
        }
    }
}

fun listingCityLabel(value: String?, cities: Map<String, String>): String? {
    val key = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    cities[key.lowercase()]?.let { return it }
    // Six-digit region codes fall back to the city code, then to the municipality code.
    if (key.length == 6 && key.all(Char::isDigit)) {
        // For 110105 it tries 110100, then 110000 because 11 is in the set; other prefixes give
        // null.
        val cityKey = cities[key.take(4) + "00"]
        val provinceKey = key.take(2).takeIf { it in setOf("11", "12", "31", "50") }
        return cityKey ?: provinceKey?.let { cities[it + "0000"] }
    }
    // Unmatched text is kept only if it holds a CJK ideograph (U+3400..U+9FFF).
    return key.takeIf { key.any { character -> character in '\u3400'..'\u9fff' } }
}

/**
 * ON_SALE gives the first label when paid tasks are on or the price is zero; unknown statuses give
 * null.
 */
fun listingStatusLabel(listing: Listing, paidTaskEnabled: Boolean): String? = when (listing.status) {
    "ON_SALE" -> if (paidTaskEnabled || listing.priceCents == 0L) "可预约" else "已停售"
    "PENDING_AUDIT" -> "待审核"
    "AUDIT_REJECTED" -> "审核未通过"
    "OFF_SHELF" -> "已下架"
    "DRAFT" -> "草稿"
    else -> null
}
