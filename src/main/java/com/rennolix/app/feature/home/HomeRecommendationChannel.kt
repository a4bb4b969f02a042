package com.rennolix.app.feature.home

/** The home recommendation "More" channels. */
enum class HomeRecommendationChannel(
    val moreLabel: String,
    /** Industry section scope; null for the activity channel. */
    val section: String? = null,
) {
    Activities("更多活动"),
    /**
     * Must stay equal to the "PROJECT" literal that Opportunity.channel compares against.
     */
    Projects("更多项目", section = "PROJECT"),
    Cooperation("更多合作", section = "COOPERATION"),
}
