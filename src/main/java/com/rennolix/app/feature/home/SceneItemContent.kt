/*
 * Draws the scene card for one list index and binds its click to onPick with that scene.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SceneItemContent(
    private val items: List<HomeSceneUi>,
    private val onPick: (HomeSceneUi) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        // The click lambda is remembered per onPick and item, so the card keeps a stable callback.
        SceneCard(
            scene = item,
            onClick = remember(onPick, item) { { onPick(item) } },
        )
    }
}
