/*
 * Key function that returns null for every item, whatever it is.
 */
package com.rennolix.app.feature.activities

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
