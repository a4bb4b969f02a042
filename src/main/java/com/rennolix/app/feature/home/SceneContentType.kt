/*
 * Turns a per-scene content-type function into a lookup by index over items.
 */
package com.rennolix.app.feature.home

internal class SceneContentType(
    private val contentType: (HomeSceneUi) -> Any?,
    private val items: List<HomeSceneUi>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
