/*
 * Content-type function that returns null for every item it is given.
 */
package com.rennolix.app.feature.industry

internal object NullItemContentTypeLambda : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
