/*
 * Wraps the home screen's top-level content as a zero-argument composable function object. Its
 * twenty constructor values are captured once: the draft state, the snackbar host, the home and
 * support-guide view models, and the navigation and action callbacks. They are handed to
 * homeScreenContent each time the object is invoked in composition. Nothing is read, transformed
 * or remembered here, so homeScreenContent decides when onNeedLogin, onRefresh or any other
 * callback fires.
 */
package com.rennolix.app.feature.home

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

import com.rennolix.app.feature.support.SupportGuideViewModel

/**
 * Composable body of the home screen. It holds callbacks and view models, all fixed when the
 * instance is built.
 */
class HomeScreenLambda6(
    private val homeDraft: HomeDraftState,
    private val snackbarHostState: SnackbarHostState,
    private val homeViewModel: HomeViewModel,
    private val onOpenItem: (String) -> Unit,
    private val onOpenIndustryItem: (String) -> Unit,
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
    private val onOpenDrawer: () -> Unit,
    private val onOpenNotifications: () -> Unit
) : @Composable () -> Unit {
    /**
     * Passes every field unchanged to homeScreenContent.
     */
    @Composable
    override fun invoke() {
        // The fields are vals, so swapping a callback or view model needs a new instance.
        // Recomposing with the same instance passes the same references again.
        homeScreenContent(
            homeDraft = homeDraft,
            snackbarHostState = snackbarHostState,
            homeViewModel = homeViewModel,
            onOpenItem = onOpenItem,
            onOpenIndustryItem = onOpenIndustryItem,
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
            onOpenDrawer = onOpenDrawer,
            onOpenNotifications = onOpenNotifications
        )
    }
}
