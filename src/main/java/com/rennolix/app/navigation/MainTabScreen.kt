/*
 * Hosts the app's main three-tab screen. MainTabScreen keeps the selected tab, reacts to pending
 * share tokens and agent seeds published by shared holders, and hands the chosen tab's screen plus
 * a home-only mic slot to MainTabsScaffold. MainTabsScaffold hides the bottom bar while the
 * keyboard is up and insets content by the scaffold padding. MainTabBar draws one DockTab per tab
 * and shows the mic only while HOME is selected. Every tab change flows back through onTab into
 * currentTab, which decides the rendered screen, the home draft's lifetime and whether the home
 * snackbar stays.
 */
package com.rennolix.app.navigation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.feature.activities.ActivitiesScreen
import com.rennolix.app.feature.agent.PendingAgentSeed
import com.rennolix.app.feature.chat.ChatSession
import com.rennolix.app.feature.chat.ChatTabScreen
import com.rennolix.app.feature.friend.PendingFriendShare
import com.rennolix.app.feature.home.HomeDraftState
import com.rennolix.app.feature.home.HomeScreen
import com.rennolix.app.feature.home.HomeVoiceMicButton
import kotlinx.coroutines.launch

@Composable
fun MainTabScreen(
    onNeedLogin: () -> Unit,
    onStartAgent: (seed: String) -> Unit,
    onOpenSession: (ChatSession) -> Unit,
    onAddFriend: () -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenMarket: () -> Unit = {},
    onPublishActivity: (themeId: String) -> Unit,
    onMyActivities: () -> Unit,
    activityRefreshVersion: Long,
    onOpenCarouselActivities: (hintKeyword: String) -> Unit,
    onOpenActivity: (activityId: String) -> Unit = {},
    onOpenNotifications: () -> Unit = {},
    onOpenIndustrySection: (sectionId: String) -> Unit,
    onOpenFeedback: () -> Unit = {},
    onOpenShare: (token: String) -> Unit,
    tab: MainTab = MainTab.HOME,
    onOpenEnterpriseProjects: () -> Unit,
    onOpenIndustryItem: (itemId: String) -> Unit,
    onOpenIndustryPreferences: () -> Unit,
    onOpenDemand: () -> Unit,
) {
    // rememberSaveable keeps the selected tab across configuration changes and state restoration;
    // the tab parameter only seeds the first value, so later changes to it are ignored while this
    // state exists.
    var currentTab by rememberSaveable { mutableStateOf(tab) }
    // Back from CHAT or NEARBY returns to HOME; on HOME the handler is disabled, so back goes to
    // outer handlers instead.
    BackHandler(enabled = currentTab != MainTab.HOME) {
        currentTab = MainTab.HOME
    }
    // The cast yields null when the composition's context is not itself an Activity, and the
    // status-bar step below then does nothing.
    val activity = LocalContext.current as? Activity
    // Requests dark status-bar icons on entry and again on dispose, keyed on the activity so a
    // different activity reruns the effect.
    DisposableEffect(activity) {
        val insetsController = activity?.let {
            WindowCompat.getInsetsController(it.window, it.window.decorView)
        }
        insetsController?.isAppearanceLightStatusBars = true
        onDispose {
            insetsController?.isAppearanceLightStatusBars = true
        }
    }
    val pendingShare by PendingFriendShare.token.collectAsStateWithLifecycle()
    // Order matters: switch to CHAT, clear the holder so the token is not handled twice, then
    // forward it. Clearing makes pendingShare null, which relaunches this effect and exits at the
    // early return.
    LaunchedEffect(pendingShare) {
        val token = pendingShare ?: return@LaunchedEffect
        currentTab = MainTab.CHAT
        PendingFriendShare.clear()
        onOpenShare(token)
    }
    val pendingSeed by PendingAgentSeed.seed.collectAsStateWithLifecycle()
    // Same clear-then-forward pattern as the share token, but the selected tab is left unchanged.
    LaunchedEffect(pendingSeed) {
        val seed = pendingSeed ?: return@LaunchedEffect
        PendingAgentSeed.clear()
        onStartAgent(seed)
    }
    // The keyboard counts as visible when its bottom inset is above zero pixels; this drives
    // whether the tab bar is shown.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // A fresh draft whenever the selected tab changes.
    val homeDraft = remember(currentTab) { HomeDraftState() }
    // Unlike homeDraft, the snackbar host is kept across tab switches, so the effect below has to
    // dismiss its message when leaving HOME.
    val homeSnackbar = remember { SnackbarHostState() }
    val homeSnackbarScope = rememberCoroutineScope()
    // Messages raised while another tab is selected are dropped rather than queued for later.
    val showHomeVoiceMessage: (String) -> Unit = { message ->
        if (currentTab == MainTab.HOME) {
            homeSnackbarScope.launch { homeSnackbar.showSnackbar(message) }
        }
    }
    // Only the snackbar currently on screen is dismissed when HOME is left.
    LaunchedEffect(currentTab) {
        if (currentTab != MainTab.HOME) {
            homeSnackbar.currentSnackbarData?.dismiss()
        }
    }
    // The dock mic and HomeScreen receive the same homeDraft, so voice input from the bar lands in
    // the draft the home screen shows.
    MainTabsScaffold(
        imeVisible = imeVisible,
        tab = currentTab,
        onTab = { currentTab = it },
        homeDockMic = {
            HomeVoiceMicButton(
                homeDraft = homeDraft,
                onMessage = showHomeVoiceMessage,
                bottomBar = true,
            )
        },
    ) {
        // Only the selected tab's screen is composed; switching tabs removes the previous screen
        // from composition.
        when (currentTab) {
            // Opening nearby from home changes the local tab instead of calling out, so NEARBY
            // opens inside this scaffold.
            MainTab.HOME -> HomeScreen(
                homeDraft = homeDraft,
                homeSnackbar = homeSnackbar,
                showHomeVoiceMessage = showHomeVoiceMessage,
                onNeedLogin = onNeedLogin,
                onStartAgent = onStartAgent,
                onOpenMarket = onOpenMarket,
                onOpenDrawer = onOpenDrawer,
                onOpenFeedback = onOpenFeedback,
                onOpenNearby = { currentTab = MainTab.NEARBY },
                onOpenCarouselActivities = onOpenCarouselActivities,
                onOpenActivity = onOpenActivity,
                onOpenNotifications = onOpenNotifications,
                onOpenIndustrySection = onOpenIndustrySection,
                onOpenEnterpriseProjects = onOpenEnterpriseProjects,
                onOpenIndustryItem = onOpenIndustryItem,
                onOpenIndustryPreferences = onOpenIndustryPreferences,
                onOpenDemand = onOpenDemand,
            )
            MainTab.CHAT -> ChatTabScreen(
                onOpenSession = onOpenSession,
                onAddFriend = onAddFriend,
                onOpenDrawer = onOpenDrawer,
            )
            // onBack maps to returning to HOME, and the city picker result goes to
            // onPublishActivity.
            MainTab.NEARBY -> ActivitiesScreen(
                onBack = { currentTab = MainTab.HOME },
                onOpenActivity = onOpenActivity,
                onCitySelect = onPublishActivity,
                onMyActivities = onMyActivities,
                refreshVersion = activityRefreshVersion,
                onOpenSettings = onOpenDrawer,
            )
        }
    }
}

/**
 * The bar is shown exactly when the keyboard is hidden: imeVisible true gives false, and the bar
 * is removed from bottomBar.
 */
internal fun mainTabBarVisible(imeVisible: Boolean): Boolean = !imeVisible

@Composable
internal fun MainTabsScaffold(
    imeVisible: Boolean,
    tab: MainTab,
    onTab: (MainTab) -> Unit,
    homeDockMic: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // imePadding lifts the whole scaffold above the keyboard, which is also why the bar is dropped
    // while the keyboard is open.
    Scaffold(
        modifier = Modifier.imePadding(),
        containerColor = warmBase,
        bottomBar = {
            if (mainTabBarVisible(imeVisible)) {
                // The selected tab and onTab are passed straight through; the bar holds no
                // selection state of its own.
                MainTabBar(tab = tab, onTab = onTab, homeDockMic = homeDockMic)
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .consumeWindowInsets(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // consumeWindowInsets above marks the scaffold padding as used, so inset modifiers
            // inside content do not add it again.
            content()
        }
    }
}

@Composable
private fun MainTabBar(
    tab: MainTab,
    onTab: (MainTab) -> Unit,
    homeDockMic: @Composable () -> Unit,
) {
    // navigationBarsPadding keeps the tabs above the system navigation bar while the warm
    // background still fills the area behind it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(warmBase)
            .navigationBarsPadding(),
    ) {
        HorizontalDivider(color = warmLine)
        // selectableGroup lets accessibility services treat the tabs as one set with a single
        // selected item.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectableGroup()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The three tabs share the row width equally through weight 1; the unweighted mic box
            // takes only its own width, so tabs narrow when it appears.
            DockTab(MainTab.HOME, tab, onTab, Modifier.weight(1f))
            DockTab(MainTab.CHAT, tab, onTab, Modifier.weight(1f))
            DockTab(MainTab.NEARBY, tab, onTab, Modifier.weight(1f))
            // The mic slot is composed only on HOME, matching showHomeVoiceMessage, which also
            // ignores non-home tabs.
            if (tab == MainTab.HOME) {
                Box(contentAlignment = Alignment.Center) {
                    homeDockMic()
                }
            }
        }
    }
}

@Composable
private fun RowScope.DockTab(
    value: MainTab,
    selected: MainTab,
    onTab: (MainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A tab is highlighted when its value equals the selected tab passed down from MainTabScreen.
    val isSelected = selected == value
    // clip comes before background so the highlight has rounded corners, and selectable comes
    // before padding so the whole padded area is tappable.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (isSelected) warmOrangeSoft else Color.Transparent)
            .selectable(
                selected = isSelected,
                role = Role.Tab,
                onClick = { onTab(value) },
            )
            .padding(vertical = 7.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No content description, since the label text below already names the tab for
        // accessibility.
        Icon(
            imageVector = value.icon,
            contentDescription = null,
            modifier = Modifier.size(21.dp),
            tint = if (isSelected) warmAction else warmInk2,
        )
        // Label weight and color follow the same isSelected flag as the icon tint and background,
        // keeping all three in step.
        Text(
            value.label,
            modifier = Modifier.padding(top = 1.dp),
            fontSize = 10.5.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            color = if (isSelected) warmAction else warmInk2,
        )
    }
}
