/*
 * Content-type function that returns null for every session item.
 */
package com.rennolix.app.feature.chat

private object SessionNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
