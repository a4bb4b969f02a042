/*
 * Maps any item to null, whatever its value.
 */
package com.rennolix.app.feature.home

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
