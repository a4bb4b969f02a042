/*
 * Returns null for any input, so it can stand in as a key or content-type function.
 */
package com.rennolix.app.feature.notifications

internal object NullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
