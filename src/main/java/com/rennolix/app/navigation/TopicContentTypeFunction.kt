/*
 * Maps a list index to the content type of the topic at that index in items.
 */
package com.rennolix.app.navigation

internal class TopicContentTypeFunction(
  private val contentType: (AssistantTopic) -> Any?,
  private val items: List<AssistantTopic>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
