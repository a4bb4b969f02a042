/*
 * Supplies the home screen's lazy-list content by forwarding fixed callbacks, state holders and
 * the view model to homeScreenLazyContent, together with the receiving LazyListScope. The class is
 * a plain Function1<LazyListScope, Unit>, so an instance can be used wherever a lambda with a
 * LazyListScope receiver is expected, such as a lazy list's content. All values are fixed at
 * construction, so changing any callback or state holder means building a new instance.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class HomeScreenLambda5(
    private val recommendations: List<HomeRecommendation>,
    private val onOpenActivity: (String) -> Unit,
    private val onOpenIndustryItem: (String) -> Unit,
    private val onOpenCarouselActivities: (String) -> Unit,
    private val uiState: State<HomeUiState>,
    private val onOpenIndustrySection: (String) -> Unit,
    private val onOpenIndustryPreferences: () -> Unit,
    private val homeViewModel: HomeViewModel,
    private val carouselVisible: State<Boolean>,
    private val onOpenEnterpriseProjects: () -> Unit,
    private val onOpenActivities: () -> Unit,
    private val onOpenMarket: () -> Unit,
    private val onOpenDemand: () -> Unit,
    private val homeDraft: HomeDraftState,
    private val onStartAgent: (String) -> Unit,
    private val city: String,
    private val onVoiceMessage: (String) -> Unit,
    private val focusRequester: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val onOpenSupport: () -> Unit
) : Function1<LazyListScope, Unit> {
    /**
     * Runs in the non-composable LazyListScope context. uiState and carouselVisible are passed on
     * as State holders rather than read here, and the coroutine scope and list state are only
     * forwarded.
     */
    override fun invoke(lazyAgentLambda: LazyListScope) {
        homeScreenLazyContent(
            recommendations = recommendations,
            onOpenActivity = onOpenActivity,
            onOpenIndustryItem = onOpenIndustryItem,
            onOpenCarouselActivities = onOpenCarouselActivities,
            uiState = uiState,
            onOpenIndustrySection = onOpenIndustrySection,
            onOpenIndustryPreferences = onOpenIndustryPreferences,
            homeViewModel = homeViewModel,
            carouselVisible = carouselVisible,
            onOpenEnterpriseProjects = onOpenEnterpriseProjects,
            onOpenActivities = onOpenActivities,
            onOpenMarket = onOpenMarket,
            onOpenDemand = onOpenDemand,
            homeDraft = homeDraft,
            onStartAgent = onStartAgent,
            city = city,
            onVoiceMessage = onVoiceMessage,
            focusRequester = focusRequester,
            coroutineScope = coroutineScope,
            listState = listState,
            onOpenSupport = onOpenSupport,
            lazyAgentLambda
        )
    }
}
