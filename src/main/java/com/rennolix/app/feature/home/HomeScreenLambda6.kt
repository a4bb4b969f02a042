package com.rennolix.app.feature.home

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer

import com.rennolix.app.feature.support.SupportGuideViewModel

/**
 * Composable body of the home screen. It holds callbacks, view models and three changed masks, all
 * fixed when the instance is built. The composer and changed value arrive fresh with each call.
 */
class HomeScreenLambda6(
    private val homeDraft: HomeDraftState,
    private val snackbarHostState: SnackbarHostState,
    private val onShowMessage: (String) -> Unit,
    private val homeViewModel: HomeViewModel,
    private val onOpenPublish: () -> Unit,
    private val onOpenItem: (String) -> Unit,
    private val onOpenMarket: () -> Unit,
    private val onOpenDemand: () -> Unit,
    private val onOpenEnterpriseProjects: () -> Unit,
    private val onOpenActivities: () -> Unit,
    private val onStartAgent: (String) -> Unit,
    private val onVoiceMessage: (String) -> Unit,
    private val onOpenIndustryPreferences: () -> Unit,
    private val onOpenIndustrySection: (String) -> Unit,
    private val onNeedLogin: () -> Unit,
    private val onOpenCity: (String) -> Unit,
    private val onRefresh: () -> Unit,
    private val onOpenSupportGuide: () -> Unit,
    private val supportGuideViewModel: SupportGuideViewModel,
    private val changed0: Int,
    private val changed1: Int,
    private val changed2: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Passes the stored masks through as given, not merged with this call's changed value. That
     * value and the composer follow them by position.
     */
    override fun invoke(composer: Composer, changed: Int) {
        homeScreenContent(
            homeDraft = homeDraft,
            snackbarHostState = snackbarHostState,
            onShowMessage = onShowMessage,
            homeViewModel = homeViewModel,
            onOpenPublish = onOpenPublish,
            onOpenItem = onOpenItem,
            onOpenMarket = onOpenMarket,
            onOpenDemand = onOpenDemand,
            onOpenEnterpriseProjects = onOpenEnterpriseProjects,
            onOpenActivities = onOpenActivities,
            onStartAgent = onStartAgent,
            onVoiceMessage = onVoiceMessage,
            onOpenIndustryPreferences = onOpenIndustryPreferences,
            onOpenIndustrySection = onOpenIndustrySection,
            onNeedLogin = onNeedLogin,
            onOpenCity = onOpenCity,
            onRefresh = onRefresh,
            onOpenSupportGuide = onOpenSupportGuide,
            supportGuideViewModel = supportGuideViewModel,
            changed0 = changed0,
            changed1 = changed1,
            changed2 = changed2,
            composer,
            changed
        )
    }
}
