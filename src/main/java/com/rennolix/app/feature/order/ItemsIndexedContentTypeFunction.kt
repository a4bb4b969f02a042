package com.rennolix.app.feature.order

// Every item has a null content type; the lookup still checks the index.
class ItemsIndexedContentTypeFunction(
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read makes an out-of-range index throw instead of quietly returning null.
        items[index]
        return null
    }
}
