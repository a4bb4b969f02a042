package com.rennolix.app.feature.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lazy list item that draws the recommendation carousel and builds its card, channel and retry
 * handlers from the captured callbacks.
 */
internal class RecommendationCarouselItem(
    private val recommendations: List<HomeRecommendation>,
    private val onOpenActivity: (String) -> Unit,
    private val onOpenIndustryItem: (String) -> Unit,
    private val onOpenCarouselActivities: (String) -> Unit,
    private val uiState: State<HomeUiState>,
    private val onOpenIndustrySection: (String) -> Unit,
    private val onOpenIndustryPreferences: () -> Unit,
    private val homeViewModel: HomeViewModel,
    private val carouselVisible: State<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing changed and the composer may skip this item.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                788455872,
                changed,
                -1,
                "com.rennolix.app.feature.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:198)"
            )
        }
        // A single pending source is enough to show loading. For example, opportunity loaded but
        // nearby still loading gives loading = true. unavailable works the same way with failures.
        // Both can be true together.
        val loading = homeScreenUiState(uiState).opportunity == HomeOpportunity.Loading ||
            homeScreenUiState(uiState).carouselPersonalLoading ||
            homeScreenUiState(uiState).carouselNearbyLoading
        val unavailable = homeScreenUiState(uiState).opportunity == HomeOpportunity.Unavailable ||
            homeScreenUiState(uiState).carouselPersonalLoadFailed ||
            homeScreenUiState(uiState).carouselNearbyLoadFailed
        val visible = homeScreenCarouselVisible(carouselVisible)
        composer.startReplaceGroup(1697986572)
        // The card handler is rebuilt only when one of the two callbacks it calls changes.
        // Otherwise the remembered lambda is reused, so the carousel gets the same instance across
        // recompositions.
        val cardKeysChanged = composer.changed(onOpenActivity) or composer.changed(onOpenIndustryItem)
        var onOpenCard = composer.rememberedValue()
        // Composer.Empty means nothing has been remembered yet, as on first composition.
        if (cardKeysChanged || onOpenCard === Composer.Empty) {
            onOpenCard = { recommendation: HomeRecommendation ->
                when (recommendation) {
                    is HomeRecommendation.Activity -> {
                        onOpenActivity(recommendation.item.publicId)
                    }

                    is HomeRecommendation.Opportunity -> {
                        onOpenIndustryItem(recommendation.pick.item.id)
                    }
                }
            }
            composer.updateRememberedValue(onOpenCard)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1697997843)
        val channelKeysChanged = composer.changed(onOpenCarouselActivities) or composer.changed(uiState) or
            composer.changed(onOpenIndustrySection)
        var onOpenChannel = composer.rememberedValue()
        if (channelKeysChanged || onOpenChannel === Composer.Empty) {
            // The city code is read when the channel is clicked, not when the handler is built, so
            // the click always uses the current state.
            onOpenChannel = { recommendationChannel: HomeRecommendationChannel ->
                val section = recommendationChannel.section
                if (section == null) {
                    onOpenCarouselActivities(homeScreenUiState(uiState).carouselCityCode)
                } else {
                    onOpenIndustrySection(section)
                }
            }
            composer.updateRememberedValue(onOpenChannel)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1698009223)
        // changedInstance compares by identity. A different view model instance produces a new
        // retry reference bound to it.
        val viewModelChanged = composer.changedInstance(homeViewModel)
        var onRetry = composer.rememberedValue()
        if (viewModelChanged || onRetry === Composer.Empty) {
            onRetry = homeViewModel::refresh
            composer.updateRememberedValue(onRetry)
        }
        composer.endReplaceGroup()
        // Remembered values are stored untyped and are cast back to their function types here.
        HomeRecommendationCarousel(
            recommendations = recommendations,
            loading = loading,
            unavailable = unavailable,
            visible = visible,
            onOpenCard = onOpenCard as (HomeRecommendation) -> Unit,
            onOpenChannel = onOpenChannel as (HomeRecommendationChannel) -> Unit,
            onOpenSettings = onOpenIndustryPreferences,
            onRetry = onRetry as () -> Unit,
            modifier = Modifier.padding(horizontal = 16.dp),
            composer,
            100663296,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
