package com.rennolix.app.feature.market

import com.rennolix.app.core.network.Category

// Maps a list index to the content type of the category at that index.
class CategoryStepItemsContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>
) : (Int) -> Any? {
    /**
     * index must be in range. A null result puts the item in the shared untyped group.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
