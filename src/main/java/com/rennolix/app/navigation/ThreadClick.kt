/*
 * Binds one thread to the onThread callback, so invoking it reports that thread's threadId.
 */
package com.rennolix.app.navigation

import com.rennolix.app.core.network.AgentThreadVo

internal class ThreadClick(
    private val onThread: (String) -> Unit,
    private val thread: AgentThreadVo,
) : () -> Unit {
    override fun invoke() {
        onThread(thread.threadId)
    }
}
