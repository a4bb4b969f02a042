/*
 * Turns a per-scene key function into a key lookup by index over items.
 */
package com.rennolix.app.feature.home

internal class SceneItemKey(
    private val key: (HomeSceneUi) -> Any,
    private val items: List<HomeSceneUi>,
) : (Int) -> Any {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
