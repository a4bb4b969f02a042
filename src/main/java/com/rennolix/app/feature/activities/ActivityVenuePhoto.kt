package com.rennolix.app.feature.activities

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rennolix.app.core.network.resolveCoverUrl

// Shows nothing when the cover path cannot be resolved.
@Composable
fun ActivityVenuePhoto(coverUrl: String?, modifier: Modifier) {
    val url = resolveCoverUrl(coverUrl) ?: return
    AsyncImage(
        model = url,
        contentDescription = "场馆照片",
        modifier = modifier.clip(RoundedCornerShape(12.dp)),
        contentScale = ContentScale.Crop
    )
}

// Maps a bundled cover path to the anchor of its entry on the credits page.
fun activityPhotoCreditsUrl(coverUrl: String?): String? {
    // The whole path must match, with only lowercase letters, digits and hyphens in the name.
    // Anything else returns null.
    if (coverUrl == null || !Regex("activity-covers/[a-z0-9-]+\\.jpg").matches(coverUrl)) return null
    // Example: "activity-covers/city-hall.jpg" gives "city-hall", and the anchor becomes
    // "credits.html#city-hall".
    val venueId = coverUrl.removePrefix("activity-covers/").removeSuffix(".jpg")
    return resolveCoverUrl("activity-covers/credits.html#$venueId")
}
