/*
 * Renders the recommendation carousel as one lazy-list item. It folds the home UI state into
 * loading and error flags and ties autoplay to carouselVisible. Remembered click handlers send
 * activity cards, opportunity cards and channel "more" links to the matching navigation callback.
 * Retry calls homeViewModel.refresh.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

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
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Loading is true while the opportunity or either carousel load is pending. The
        // unavailable flag below is computed on its own, so both can be true at once.
        val loading = homeScreenUiState(uiState).opportunity == HomeOpportunity.Loading ||
            homeScreenUiState(uiState).carouselPersonalLoading ||
            homeScreenUiState(uiState).carouselNearbyLoading
        val unavailable = homeScreenUiState(uiState).opportunity == HomeOpportunity.Unavailable ||
            homeScreenUiState(uiState).carouselPersonalLoadFailed ||
            homeScreenUiState(uiState).carouselNearbyLoadFailed
        val visible = homeScreenCarouselVisible(carouselVisible)
        // Activity cards open by the item's publicId, and opportunity cards by the picked item's
        // id.
        val onOpenCard = remember(onOpenActivity, onOpenIndustryItem) {
            { recommendation: HomeRecommendation ->
                when (recommendation) {
                    is HomeRecommendation.Activity -> {
                        onOpenActivity(recommendation.item.publicId)
                    }

                    is HomeRecommendation.Opportunity -> {
                        onOpenIndustryItem(recommendation.pick.item.id)
                    }
                }
            }
        }
        // homeScreenUiState is called at click time, so the city code comes from the state at that
        // moment, not from when the handler was remembered. The key is the State holder, not its
        // value.
        val onOpenChannel = remember(onOpenCarouselActivities, uiState, onOpenIndustrySection) {
            { recommendationChannel: HomeRecommendationChannel ->
                val section = recommendationChannel.section
                if (section == null) {
                    // A channel without a section opens carousel activities for the city, and a
                    // null city code is sent as an empty string.
                    onOpenCarouselActivities(homeScreenUiState(uiState).carouselCityCode.orEmpty())
                } else {
                    onOpenIndustrySection(section)
                }
            }
        }
        // A different view model instance produces a new retry reference bound to it.
        val onRetry = remember(homeViewModel) { homeViewModel::refresh }
        HomeRecommendationCarousel(
            recommendations = recommendations,
            loading = loading,
            error = unavailable,
            autoplay = visible,
            onOpenItem = onOpenCard,
            onOpenMore = onOpenChannel,
            onPreferences = onOpenIndustryPreferences,
            onRefresh = onRetry,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
