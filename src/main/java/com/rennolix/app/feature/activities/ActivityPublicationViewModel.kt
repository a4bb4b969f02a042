package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivitySubmission
import com.rennolix.app.core.network.ApiResponse
import java.net.URI
import java.time.OffsetDateTime
import java.time.ZoneId

val activityZone: ZoneId = ZoneId.of("Asia/Shanghai")

// Accepts only https links with a host and without embedded user info.
fun isActivityHttpsLink(text: String): Boolean = runCatching {
    // Malformed text throws here, which yields false.
    val uri = URI(text.trim())
    uri.scheme.equals("https", ignoreCase = true) &&
        !uri.host.isNullOrBlank() &&
        uri.userInfo == null
}.getOrDefault(false)

/**
 * Data counts only when code is 0. Otherwise, or when data is null, this throws with the server
 * message, or with the fallback if that message is blank.
 */
fun <T> ApiResponse<T>.requireData(fallback: String): T =
    (if (code == 0) data else null) ?: throw ActivityRequestError(message.ifBlank { fallback })

/**
 * Other exceptions, or null messages, yield the fallback.
 */
fun Exception.activityError(fallback: String): String =
    when (this) {
        is ActivityRequestError -> message
        is IllegalArgumentException -> message
        else -> null
    } ?: fallback

private fun ActivitySubmission.toForm(): ActivityPublicationForm =
    ActivityPublicationForm(
        title = title,
        categoryCode = category,
        detail = detail.orEmpty(),
        start = runCatching { OffsetDateTime.parse(startAt) }.getOrNull(),
        end = runCatching { OffsetDateTime.parse(endAt) }.getOrNull(),
        feeStatus = feeStatus,
        fee = feeText.orEmpty(),
        registrationUrl = registrationUrl.orEmpty(),
        registrationText = registrationText.orEmpty(),
        sourceUrl = sourceUrl.orEmpty(),
        interestTags = interestTags,
    )
