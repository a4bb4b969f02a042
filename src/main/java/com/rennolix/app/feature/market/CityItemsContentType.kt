package com.rennolix.app.feature.market

// Maps a list index to the content type of the city at that index.
class CityItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * index must be in range. A null result means no specific content type.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
