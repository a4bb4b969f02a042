/*
 * Click action that opens an industry event's sourceUrl through visitDetailSource, reporting into
 * the shared notice state.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

private class IndustryDetailVisitAction(
    private val event: IndustryEvent,
    private val context: android.content.Context,
    private val notice: MutableState<String?>,
) : () -> Unit {
    override fun invoke(): Unit {
        visitDetailSource(context, notice, event.sourceUrl)
    }
}
