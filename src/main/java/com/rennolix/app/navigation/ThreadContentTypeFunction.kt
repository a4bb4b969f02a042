/*
 * Adapts a per-thread content-type lambda to index form, and an out-of-range index throws from
 * items[index].
 */
package com.rennolix.app.navigation

import com.rennolix.app.core.network.AgentThreadVo

internal class ThreadContentTypeFunction(
  private val contentType: (AgentThreadVo) -> Any?,
  private val items: List<AgentThreadVo>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
