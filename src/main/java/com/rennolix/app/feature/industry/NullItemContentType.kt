package com.rennolix.app.feature.industry

import kotlin.jvm.internal.Lambda

// Default lazy-list lambda that yields null for every item.
object NullItemContentType : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * A null content type puts every item in one shared reuse group.
     */
    override fun invoke(item: Any?): Any? = null
}
