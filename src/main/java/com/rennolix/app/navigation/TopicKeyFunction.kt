/*
 * Turns a per-topic key lambda into an index-based key lookup over items.
 */
package com.rennolix.app.navigation

internal class TopicKeyFunction(
  private val key: (AssistantTopic) -> Any,
  private val items: List<AssistantTopic>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
