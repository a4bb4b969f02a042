/*
 * Content-type function that ignores the thread and always returns null.
 */
package com.rennolix.app.navigation

import com.rennolix.app.core.network.AgentThreadVo

internal object NullContentTypeFunction : (AgentThreadVo) -> Any? {
  override fun invoke(item: AgentThreadVo): Any? = null
}
