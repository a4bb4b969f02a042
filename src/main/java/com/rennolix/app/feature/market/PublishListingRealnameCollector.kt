/*
 * Calls onOpenRealname on each emission of a Unit? flow, null values included.
 */
package com.rennolix.app.feature.market

import kotlinx.coroutines.flow.FlowCollector

private class PublishListingRealnameCollector(private val onOpenRealname: () -> Unit) : FlowCollector<Unit?> {
	override suspend fun emit(value: Unit?) {
		onOpenRealname()
	}
}
