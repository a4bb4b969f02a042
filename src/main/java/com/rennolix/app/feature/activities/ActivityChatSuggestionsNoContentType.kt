/*
 * Returns null for every item, so all items get the same content type.
 */
package com.rennolix.app.feature.activities

private object ActivityChatSuggestionsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
