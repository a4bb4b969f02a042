/*
 * Calls onDone for every value a Unit? flow emits, null included.
 */
package com.rennolix.app.feature.market

import kotlinx.coroutines.flow.FlowCollector

private class PublishListingDoneCollector(private val onDone: () -> Unit) : FlowCollector<Unit?> {
	override suspend fun emit(value: Unit?) {
		onDone()
	}
}
