package com.rennolix.app.feature.order

// Maps an index to the key the caller computes from the index and its item.
class ItemsIndexedKeyFunction(
    private val key: (Int, Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * items[index] throws for an index outside items, so items must be the list being rendered.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
