package com.rennolix.app.feature.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/** Releases the call engine, reporting whether the latest state still allows reporting. */
class CallEngineDisposal(
    private val engine: ImCallEngine?,
    private val latestCanReport: State<() -> Boolean>,
) : DisposableEffectResult {

    /**
     * Reads the predicate at dispose time, so the latest lambda decides reporting.
     */
    override fun dispose() {
        engine?.dispose(latestCanReport.value())
    }
}
