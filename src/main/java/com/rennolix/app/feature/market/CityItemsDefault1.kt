package com.rennolix.app.feature.market

// Default content type for city list items: none.
class CityItemsDefault1 : (Any?) -> Any? {
    /**
     * Returns null for every city, so all cities share one content type.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = CityItemsDefault1()
    }
}
