/*
 * Same index-to-content-type adapter as ListItemContentTypeLambda: contentType is applied to
 * items[index].
 */
package com.rennolix.app.feature.industry

internal class ListItemContentTypeLambda2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
