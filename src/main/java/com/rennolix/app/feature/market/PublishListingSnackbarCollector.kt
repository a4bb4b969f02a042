/*
 * Shows each emitted string as a snackbar. showSnackbar suspends until the snackbar is dismissed,
 * so the next message waits its turn.
 */
package com.rennolix.app.feature.market

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

private class PublishListingSnackbarCollector(private val snackbarHostState: SnackbarHostState) : FlowCollector<String> {
	override suspend fun emit(value: String) {
		snackbarHostState.showSnackbar(value)
	}
}
