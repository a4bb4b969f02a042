/*
 * Holds one page of industry rows with its filter, session, page index and total.
 */
package com.rennolix.app.feature.industry

data class BrowsePages(
    val filter: IndustryBrowseFilter,
    val session: String?,
    val rows: List<IndustryItem>,
    val page: Int,
    val total: Long,
)
