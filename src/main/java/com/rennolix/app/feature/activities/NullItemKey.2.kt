package com.rennolix.app.feature.activities

/**
 * Maps every value to null, matching ItemTypeLookup's content-type parameter.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
