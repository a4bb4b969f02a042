package com.rennolix.app.feature.market

import com.rennolix.app.core.network.Category

// Maps a list index to the key of the category at that index.
class CategoryStepItemsKey(
    private val key: (Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    /**
     * index must be in range. Compose lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
