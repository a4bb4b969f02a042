/*
 * Adapts a per-thread key lambda to index form by reading items[index].
 */
package com.rennolix.app.navigation

import com.rennolix.app.core.network.AgentThreadVo

internal class ThreadKeyFunction(
  private val key: (AgentThreadVo) -> Any,
  private val items: List<AgentThreadVo>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
