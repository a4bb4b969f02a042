/*
 * Starts browsing with a required session, an optional user id and a default filter.
 */
package com.rennolix.app.feature.industry

data class EnterpriseBrowseEntry(
    val session: String,
    val userId: Long? = null,
    val filter: IndustryBrowseFilter = IndustryBrowseFilter(),
)
