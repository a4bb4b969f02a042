package com.rennolix.app.feature.home

/**
 * One item in the home recommendation feed — either an activity or an industry
 * opportunity.
 */
sealed interface HomeRecommendation {
    /** Stable identity, prefixed by kind so activity and industry ids never collide. */
    val key: String

    /** The channel this item belongs to. */
    val channel: HomeRecommendationChannel

    data class Activity(
        val item: HomeActivityPreview,
        val personal: Boolean,
    ) : HomeRecommendation {
        override val key: String get() = "activity:${item.publicId}"
        override val channel: HomeRecommendationChannel get() = HomeRecommendationChannel.Activities
    }

    data class Opportunity(val pick: HomeOpportunity.Pick) : HomeRecommendation {
        /**
         * Built from item.id, so two picks of the same item share one key.
         */
        override val key: String get() = "industry:${pick.item.id}"
        /**
         * Any section other than exactly "PROJECT", including unknown values, is treated as
         * Cooperation.
         */
        override val channel: HomeRecommendationChannel
            get() = if (pick.item.section == "PROJECT") HomeRecommendationChannel.Projects
                else HomeRecommendationChannel.Cooperation
    }
}
