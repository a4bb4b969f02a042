/*
 * Maps a list index to its item's content type by applying contentType.
 */
package com.rennolix.app.feature.activities

private class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
