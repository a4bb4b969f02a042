/*
 * Chooses one industry opportunity for the home screen and interleaves it with nearby and
 * personally posted activity previews into one recommendation list. loadHomeOpportunity reads the
 * feed while preferences load in parallel, then fetches the catalog only when a preference is set,
 * so recommendationReason can show names instead of codes. buildHomeRecommendations checks the
 * pick's availability again against its own clock, because time passes between loading and
 * building.
 */
package com.rennolix.app.feature.home

import com.rennolix.app.feature.industry.IndustryApi
import com.rennolix.app.feature.industry.IndustryCatalog
import com.rennolix.app.feature.industry.IndustryItem
import com.rennolix.app.feature.industry.IndustryPreferences
import com.rennolix.app.feature.industry.value
import java.net.URI
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal const val PERSONALLY_POSTED_ACTIVITY = "USER_REPORT"

/**
 * If no feed entry is available on home, the pending preferences request is cancelled and Empty is
 * returned.
 */
internal suspend fun loadHomeOpportunity(api: IndustryApi): HomeOpportunity = coroutineScope {
    val preferencesRequest = async { optionalIndustryData { api.preferences().value() } }
    val feed = api.feed("", null, null, null, null, 1, 8, homeVisible = true).value()
    val now = Instant.now()
    val first = feed.list.firstOrNull { it.isAvailableOnHome(now) }
    if (first == null) {
        preferencesRequest.cancel()
        return@coroutineScope HomeOpportunity.Empty
    }
    val preferences = preferencesRequest.await()
    // The catalog only turns preference codes into names, so it is skipped when resources, topics
    // and industries are all null or empty, including when preferences failed to load.
    val catalog = if (
        preferences?.resources.isNullOrEmpty() &&
        preferences?.topics.isNullOrEmpty() &&
        preferences?.industries.isNullOrEmpty()
        ) {
        null
    } else {
        optionalIndustryData { api.catalog().value() }
    }
    HomeOpportunity.Ready(
        HomeOpportunity.Pick(
            item = first,
            reason = recommendationReason(first, preferences, catalog)
        )
    )
}

internal fun buildHomeRecommendations(
    opportunity: HomeOpportunity,
    nearby: List<HomeActivityPreview>,
    personal: List<HomeActivityPreview>,
    now: Instant = Instant.now()
): List<HomeRecommendation> {
    // A null distanceM excludes a preview, and 10,000 itself is kept.
    val nearbyActivities = nearby
        .filter { it.distanceM?.let { distance -> distance in 0.0..10_000.0 } == true && it.hasNotEnded(now) }
        .distinctBy { it.publicId }
    // Both lists are scanned with nearby first, so a USER_REPORT preview that is also nearby
    // becomes personal; at most two distinct publicIds are kept.
    val personalActivities = (nearbyActivities + personal)
        .asSequence()
        .filter { it.sourceType == PERSONALLY_POSTED_ACTIVITY && it.hasNotEnded(now) }
        .distinctBy { it.publicId }
        .take(2)
        .map { HomeRecommendation.Activity(it, personal = true) }
        .toList()
    // Previews already used as personal are dropped here, so no publicId appears twice.
    val recommendedNearby = nearbyActivities
        .filterNot { candidate -> personalActivities.any { it.item.publicId == candidate.publicId } }
        .take(3)
        .map { HomeRecommendation.Activity(it, personal = false) }
    val opportunityRecommendation = (opportunity as? HomeOpportunity.Ready)
        ?.pick
        ?.takeIf { it.item.isAvailableOnHome(now) }
        ?.let(HomeRecommendation::Opportunity)

    // Slots alternate nearby, personal, opportunity, nearby, personal, nearby, and null slots are
    // removed, so one nearby and no personal items yield [nearby0, opportunity].
    return listOfNotNull(
        recommendedNearby.getOrNull(0),
        personalActivities.getOrNull(0),
        opportunityRecommendation,
        recommendedNearby.getOrNull(1),
        personalActivities.getOrNull(1),
        recommendedNearby.getOrNull(2)
    )
}

/**
 * A missing or unparseable endAt counts as not ended; only a parsed instant at or before now ends
 * the preview.
 */
private fun HomeActivityPreview.hasNotEnded(now: Instant): Boolean =
    endAt?.let { runCatching { Instant.parse(it) }.getOrNull() }?.isAfter(now) != false

internal fun IndustryItem.isAvailableOnHome(now: Instant): Boolean {
    val link = sourceUrl ?: return false
    val uri = runCatching { URI(link) }.getOrNull() ?: return false
    if (uri.scheme !in listOf("http", "https") || uri.host.isNullOrBlank() || uri.userInfo != null) return false
    // PROJECT needs stage TENDER and a responseDeadline, COOPERATION needs stage COOPERATION, and
    // any other section fails the final check.
    if (section == "PROJECT" && (stage != "TENDER" || responseDeadline == null)) return false
    if (section == "COOPERATION" && stage != "COOPERATION") return false
    // publishedAt must not be later than now and each present deadline must be strictly later, so
    // any unparseable timestamp makes the item unavailable.
    return (section == "PROJECT" || section == "COOPERATION") && runCatching {
        val published = publishedAt
        (published == null || Instant.parse(published) <= now) &&
            listOfNotNull(documentDeadline, responseDeadline).all { Instant.parse(it) > now }
    }.getOrDefault(false)
}

// Loads optional data; any failure other than cancellation yields null.
private suspend fun <T> optionalIndustryData(load: suspend () -> T): T? =
    try {
        load()
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        null
    }

internal fun recommendationReason(
    item: IndustryItem,
    prefs: IndustryPreferences?,
    catalog: IndustryCatalog?
): String {
    val preferredResources = prefs?.resources.orEmpty()
    // Priority is the first matching resource, then topic, then industry, then a generic text
    // chosen by section.
    item.resources.firstOrNull { it in preferredResources }?.let { code ->
        val name = catalog?.resources?.firstOrNull { it.code == code }?.name
        return if (name != null) "匹配你的资源 · $name" else "匹配你登记的资源"
    }
    val preferredTopics = prefs?.topics.orEmpty()
    val preferredIndustries = prefs?.industries.orEmpty()
    val preferredTarget = item.topic?.takeIf { it in preferredTopics }
        ?: item.industry?.takeIf { it in preferredIndustries }
    preferredTarget?.let { code ->
        catalog?.label(code)?.takeIf { it != code }?.let { return "你关注的方向 · $it" }
        return "符合你关注的行业或专题"
    }
    return if (item.section == "PROJECT") "公开招标" else "公开合作机会"
}
