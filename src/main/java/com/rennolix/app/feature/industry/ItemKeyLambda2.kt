package com.rennolix.app.feature.industry

import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that index.
class ItemKeyLambda2(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * index must be within items, and key receives the item rather than the index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
