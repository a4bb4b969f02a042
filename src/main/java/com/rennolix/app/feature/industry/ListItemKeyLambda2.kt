/*
 * Same index-to-key adapter as ListItemKeyLambda: key is applied to items[index].
 */
package com.rennolix.app.feature.industry

internal class ListItemKeyLambda2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any?{
    override fun invoke(index: Int): Any? =
        key(items[index])
}
