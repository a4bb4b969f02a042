/*
 * A stateless function object that returns null for every item, null included.
 */
package com.rennolix.app.feature.industry

object ContentTypeNone : Function1<Any?, Nothing?> {
	override fun invoke(item: Any?): Nothing? {
		return null
	}
}
