/*
 * Process-wide holder of one optional seed text: offer replaces any earlier value, clear resets it
 * to null, and collectors observe it through seed.
 */
package com.rennolix.app.feature.agent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 预置给 Agent 的种子文本。 */
object PendingAgentSeed {
    private val _seed = MutableStateFlow<String?>(null)
    val seed: StateFlow<String?> = _seed.asStateFlow()

    fun offer(text: String) {
        _seed.value = text
    }

    fun clear() {
        _seed.value = null
    }
}
