package com.rennolix.app.feature.market

import com.rennolix.app.core.network.Category

// Sorts the "其他任务" category first (false orders before true)
private class PublishListingCategoryOrder() : Comparator<Category> {
	override fun compare(o1: Category, o2: Category): Int {
		// Other names compare equal, so a stable sort keeps their existing order.
		return compareValues(o1.name != "其他任务", o2.name != "其他任务")
	}
}
