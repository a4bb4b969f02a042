/*
 * Returns the content type of the message at an index, using the supplied function; out-of-range
 * indexes throw.
 */
package com.rennolix.app.feature.agent

class MessageContentTypeAt(
    private val contentType: (AgentMessage) -> Any?,
    private val items: List<AgentMessage>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
