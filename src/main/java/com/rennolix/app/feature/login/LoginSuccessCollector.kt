/*
 * Flow collector that runs the given callback once for every emitted Unit value.
 */
package com.rennolix.app.feature.login

import kotlinx.coroutines.flow.FlowCollector

internal class LoginSuccessCollector(
    private val onLoginSuccess: () -> Unit,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onLoginSuccess()
    }
}
