/*
 * Same as RowClickFirst: invoking it calls onItem with row.id.
 */
package com.rennolix.app.feature.industry

internal class RowClickSecond(
    private val onItem: (String) -> Unit,
    private val row: IndustryItem,
) : Function0<Unit> {
    override fun invoke() {
        onItem(row.id)
    }
}
