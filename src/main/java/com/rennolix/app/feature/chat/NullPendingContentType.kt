package com.rennolix.app.feature.chat

// Default content type for the pending items: every item gets null.
private object NullPendingContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every pending item shares one null type.
     */
    override fun invoke(item: Any?): Any? = null
}
