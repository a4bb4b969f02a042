package com.rennolix.app.feature.market

// Default content type for category list items: none.
class CategoryStepItemsDefault1 : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = CategoryStepItemsDefault1()
    }
}
