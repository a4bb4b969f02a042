package com.rennolix.app.feature.home

import com.rennolix.app.feature.industry.IndustryItem

/** The home opportunity slot state. */
sealed interface HomeOpportunity {
    data object Loading : HomeOpportunity
    data object Empty : HomeOpportunity
    data object Unavailable : HomeOpportunity
    /**
     * Only Ready carries a pick; the other three states have no item to show.
     */
    data class Ready(val pick: Pick) : HomeOpportunity

    /** One recommended industry item plus the reason given for it. */
    data class Pick(val item: IndustryItem, val reason: String)
}
