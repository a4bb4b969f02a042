/*
 * A function object that ignores its argument and always returns null.
 */
package com.rennolix.app.navigation

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
