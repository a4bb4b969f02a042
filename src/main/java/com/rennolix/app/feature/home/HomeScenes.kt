/*
 * Chooses the image source for a home scene card and maps a theme name to card colors.
 * sceneCoverModel prefers a bundled asset whenever the remote cover path names a packaged scene.
 * It also falls back to packagedSceneCover when the item has no remote cover.
 */
package com.rennolix.app.feature.home

import androidx.compose.ui.graphics.Color
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.network.resolveCoverUrl

/**
 * Only these keys have an image bundled in the app's assets.
 */
private val packagedSceneKeys = setOf("hiking", "fishing", "camping", "cycling", "hospital", "delivery", "tutor", "repair")

// Remote cover paths that have a bundled asset counterpart; group 1 is the scene key.
private val sceneAssetPath = Regex("""/?home-scene-covers/scene-([a-z]+)\.jpg""")

fun packagedSceneCover(key: String): String? =
    "file:///android_asset/scene-$key.jpg".takeIf { key in packagedSceneKeys }

fun sceneCoverModel(item: HomeSceneUi): String? {
    // A blank or whitespace-only coverUrl counts as absent.
    val remote = item.coverUrl?.trim()?.takeIf { it.isNotEmpty() }
    if (remote != null) {
        // matchEntire needs the whole trimmed string to match, so
        // "/home-scene-covers/scene-fishing.jpg" gives "fishing" but a full https URL gives null.
        val key = sceneAssetPath
            .matchEntire(remote)
            ?.groupValues
            ?.get(1)
        // A matched key outside the packaged set falls through to resolveCoverUrl.
        key?.let(::packagedSceneCover)?.let { return it }
        return resolveCoverUrl(remote)
    }
    // With no remote cover, the item's own key picks the asset, or the result is null.
    return packagedSceneCover(item.key)
}

fun sceneTheme(value: String?): SceneTheme =
    when (value?.uppercase()) {
        "INDIGO" -> SceneTheme(
            colors = listOf(Color(0xFFF3F5FF), Color.White),
            border = Color(0xFFE0E5FF),
            accent = warmIndigo,
        )
        "PEACH" -> SceneTheme(
            colors = listOf(Color(0xFFFFF2EC), Color.White),
            border = Color(0xFFFADCD0),
            accent = Color(0xFFF07B4D),
        )
        "WARM_GRAY" -> SceneTheme(
            colors = listOf(Color(0xFFF7F5F2), Color.White),
            border = Color(0xFFEAE5DD),
            accent = Color(0xFF8A7F72),
        )
        else -> SceneTheme(
            colors = listOf(Color(0xFFFFF5F0), Color.White),
            border = Color(0xFFFCE2D6),
            accent = warmOrange,
        )
    }
