/*
 * Turns the view model's category selection into a (Category) -> Unit callback that can be handed
 * to UI.
 */
package com.rennolix.app.feature.market

import com.rennolix.app.core.network.Category

private class PublishListingSelectCategoryAction(private val model: PublishListingViewModel) : Function1<Category, Unit> {
	override operator fun invoke(value: Category) {
		model.selectCategory(value)
	}
}
