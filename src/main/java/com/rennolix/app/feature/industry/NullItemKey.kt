package com.rennolix.app.feature.industry

import kotlin.jvm.internal.Lambda

// Default lazy-list lambda that yields null for every item.
object NullItemKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * With a null key, the list falls back to its default position-based key.
     */
    override fun invoke(item: Any?): Any? = null
}
