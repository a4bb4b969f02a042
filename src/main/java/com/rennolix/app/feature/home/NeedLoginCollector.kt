/*
 * Turns every Unit emitted by a collected flow into one onNeedLogin call.
 */
package com.rennolix.app.feature.home

import kotlinx.coroutines.flow.FlowCollector

internal class NeedLoginCollector(
    private val onNeedLogin: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onNeedLogin()
    }
}
