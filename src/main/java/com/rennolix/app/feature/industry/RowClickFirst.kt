/*
 * Binds a row's id to onItem as a no-argument click callback.
 */
package com.rennolix.app.feature.industry

internal class RowClickFirst(
    private val onItem: (String) -> Unit,
    private val row: IndustryItem,
) : Function0<Unit> {
    override fun invoke() {
        onItem(row.id)
    }
}
