package com.rennolix.app.feature.chat

/** Default content type for the message items: every item gets null. */
private object NullMessageContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every message shares one null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
