package com.rennolix.app.feature.market

// Maps a list index to the key of the city at that index.
class CityItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * index must be in range. Compose lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
