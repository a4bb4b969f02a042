package com.rennolix.app.feature.activities

// Default content type for list items: every item shares the same (null) type.
private object NoItemContentType : (Any?) -> Any? {
    /**
     * A constant null means rows are never told apart by type.
     */
    override fun invoke(item: Any?): Any? = null
}
