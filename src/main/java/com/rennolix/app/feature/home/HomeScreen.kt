/*
 * Builds the home page. `HomeScreen` gets `HomeViewModel` and `SupportGuideViewModel` through Hilt
 * and hands them, together with its callbacks under new names, to `HomeScreenLambda6`, whose
 * result it invokes. `homeScreenContent` collects the view model state, derives the recommendation
 * list and the city, and runs two effects: one relays login requests and the other recounts unread
 * notifications. It then lays out the top bar and a LazyColumn whose items come from
 * `homeScreenLazyContent` through `HomeScreenLambda5`. That function adds the five list items in a
 * fixed order.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.designsystem.WarmBase
import com.rennolix.app.core.designsystem.WarmInk
import com.rennolix.app.core.network.SupportCard
import com.rennolix.app.feature.support.SupportGuideViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 首页：顶栏（菜单、当前位置、客服群、通知铃铛）与列表（推荐轮播、快捷入口、助手、播报、场景）。
 * 附近活动即附近 tab，客服群与播报都进入问题反馈页。
 */
@Composable
fun HomeScreen(
    homeDraft: HomeDraftState,
    homeSnackbar: SnackbarHostState,
    showHomeVoiceMessage: (String) -> Unit,
    onNeedLogin: () -> Unit,
    onStartAgent: (String) -> Unit,
    onOpenMarket: () -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenFeedback: () -> Unit,
    onOpenNearby: () -> Unit,
    onOpenCarouselActivities: (String) -> Unit,
    onOpenActivity: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenIndustrySection: (String) -> Unit,
    onOpenEnterpriseProjects: () -> Unit,
    onOpenIndustryItem: (String) -> Unit,
    onOpenIndustryPreferences: () -> Unit,
    onOpenDemand: () -> Unit,
) {
    // `hiltViewModel` returns the instance tied to the nearest ViewModelStoreOwner, so both view
    // models outlive recomposition.
    val homeViewModel: HomeViewModel = hiltViewModel()
    val supportGuideViewModel: SupportGuideViewModel = hiltViewModel()
    // Several callbacks change names here. `onOpenNearby` becomes `onOpenActivities`,
    // `onOpenFeedback` becomes `onOpenSupportGuide`, `onOpenCarouselActivities` becomes
    // `onOpenCity`, and `onRefresh` is bound to `refreshLocation`. The trailing `()` invokes the
    // value returned.
    HomeScreenLambda6(
        homeDraft = homeDraft,
        snackbarHostState = homeSnackbar,
        homeViewModel = homeViewModel,
        onOpenItem = onOpenActivity,
        onOpenIndustryItem = onOpenIndustryItem,
        onOpenMarket = onOpenMarket,
        onOpenDemand = onOpenDemand,
        onOpenEnterpriseProjects = onOpenEnterpriseProjects,
        onOpenActivities = onOpenNearby,
        onStartAgent = onStartAgent,
        onVoiceMessage = showHomeVoiceMessage,
        onOpenIndustryPreferences = onOpenIndustryPreferences,
        onOpenIndustrySection = onOpenIndustrySection,
        onNeedLogin = onNeedLogin,
        onOpenCity = onOpenCarouselActivities,
        onRefresh = homeViewModel::refreshLocation,
        onOpenSupportGuide = onOpenFeedback,
        supportGuideViewModel = supportGuideViewModel,
        onOpenDrawer = onOpenDrawer,
        onOpenNotifications = onOpenNotifications,
    )()
}

/** The home page under its top bar; onOpenItem opens an activity, onRefresh locates again. */
@Composable
internal fun homeScreenContent(
    homeDraft: HomeDraftState,
    snackbarHostState: SnackbarHostState,
    homeViewModel: HomeViewModel,
    onOpenItem: (String) -> Unit,
    onOpenIndustryItem: (String) -> Unit,
    onOpenMarket: () -> Unit,
    onOpenDemand: () -> Unit,
    onOpenEnterpriseProjects: () -> Unit,
    onOpenActivities: () -> Unit,
    onStartAgent: (String) -> Unit,
    onVoiceMessage: (String) -> Unit,
    onOpenIndustryPreferences: () -> Unit,
    onOpenIndustrySection: (String) -> Unit,
    onNeedLogin: () -> Unit,
    onOpenCity: (String) -> Unit,
    onRefresh: () -> Unit,
    onOpenSupportGuide: () -> Unit,
    supportGuideViewModel: SupportGuideViewModel,
    onOpenDrawer: () -> Unit,
    onOpenNotifications: () -> Unit,
) {
    // `uiState` stays a State object rather than a delegate, so list items can be given the State
    // and read it themselves. `collectAsStateWithLifecycle` stops collecting while the lifecycle
    // is below STARTED.
    val uiState = homeViewModel.uiState.collectAsStateWithLifecycle()
    val guide by supportGuideViewModel.guide.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // The same FocusRequester is kept across recompositions. The assistant card's focus effect is
    // keyed on it and would run again if a new instance were made.
    val focusRequester = remember { FocusRequester() }
    // The carousel plays on its own only while it is the first visible item.
    val carouselVisible = remember(listState) { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    // Reading `uiState.value` here makes this composable recompose on every state change.
    val state = homeScreenUiState(uiState)
    // The list is rebuilt only when the opportunity or either carousel list changes. `now` is
    // taken when it is computed, so the end and availability checks reflect that moment.
    val recommendations = remember(state.opportunity, state.carouselNearbyActivities, state.carouselPersonalActivities) {
        buildHomeRecommendations(state.opportunity, state.carouselNearbyActivities, state.carouselPersonalActivities)
    }
    // `city` is empty unless the location is Located, which makes the assistant card show its
    // generic prompt.
    val city = (state.currentLocation as? HomeLocationState.Located)?.city.orEmpty()
    // `rememberUpdatedState` lets the long-running collector below call the latest `onNeedLogin`
    // without restarting when the caller passes a new lambda.
    val needLogin by rememberUpdatedState(onNeedLogin)
    // The effect is keyed on the view model, so the collection runs once per view model instance
    // and is cancelled when this content leaves the composition.
    LaunchedEffect(homeViewModel) {
        homeViewModel.needLogin.collect(NeedLoginCollector { needLogin() })
    }
    // The bell is counted again whenever the page comes back, e.g. from the notification list.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // `repeatOnLifecycle` starts the block each time the page reaches RESUMED and cancels it when
    // it drops below. This way the count is refreshed on every return to the page.
    LaunchedEffect(lifecycle, homeViewModel) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { homeViewModel.refreshUnreadCount() }
    }
    // The Scaffold's inner padding goes to the LazyColumn, so the first item starts below the top
    // bar.
    Scaffold(
        containerColor = WarmBase,
        topBar = {
            HomeTopBar(
                location = state.currentLocation,
                guide = guide,
                unread = state.unreadNotificationCount,
                onOpenDrawer = onOpenDrawer,
                onRefreshLocation = onRefresh,
                onOpenSupportGuide = onOpenSupportGuide,
                onOpenNotifications = onOpenNotifications,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(top = 4.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = HomeScreenLambda5(
                recommendations = recommendations,
                onOpenActivity = onOpenItem,
                onOpenIndustryItem = onOpenIndustryItem,
                onOpenCarouselActivities = onOpenCity,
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
                onOpenSupport = onOpenSupportGuide,
            ),
        )
    }
}

/**
 * The list items in order: carousel, quick links, assistant, broadcast, scenes. Picking a scene
 * scrolls to index 2, the assistant.
 */
internal fun homeScreenLazyContent(
    recommendations: List<HomeRecommendation>,
    onOpenActivity: (String) -> Unit,
    onOpenIndustryItem: (String) -> Unit,
    onOpenCarouselActivities: (String) -> Unit,
    uiState: State<HomeUiState>,
    onOpenIndustrySection: (String) -> Unit,
    onOpenIndustryPreferences: () -> Unit,
    homeViewModel: HomeViewModel,
    carouselVisible: State<Boolean>,
    onOpenEnterpriseProjects: () -> Unit,
    onOpenActivities: () -> Unit,
    onOpenMarket: () -> Unit,
    onOpenDemand: () -> Unit,
    homeDraft: HomeDraftState,
    onStartAgent: (String) -> Unit,
    city: String,
    onVoiceMessage: (String) -> Unit,
    focusRequester: FocusRequester,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    onOpenSupport: () -> Unit,
    list: LazyListScope,
) {
    // Each item has a fixed string key, so scroll position and item state follow the item rather
    // than its position. The carousel receives `carouselVisible` to decide whether it plays on its
    // own.
    list.item(key = "recommendations") {
        RecommendationCarouselItem(
            recommendations, onOpenActivity, onOpenIndustryItem, onOpenCarouselActivities, uiState,
            onOpenIndustrySection, onOpenIndustryPreferences, homeViewModel, carouselVisible,
        )(this)
    }
    // The four quick links call the same callbacks as the matching entries elsewhere on the page.
    // For example, the nearby tile and the assistant both open activities through
    // `onOpenActivities`.
    list.item(key = "quick-links") {
        QuickLinksItem(onOpenEnterpriseProjects, onOpenActivities, onOpenMarket, onOpenDemand)(this)
    }
    // The assistant gets the same FocusRequester that `homeScreenContent` remembers, and it stays
    // at index 2 because of the two items above it.
    list.item(key = "assistant") {
        HomeAgentItem(homeDraft, onStartAgent, city, onOpenDemand, onOpenActivities, onVoiceMessage, focusRequester)(this)
    }
    // Tapping the broadcast opens feedback, where the support group is.
    list.item(key = "broadcast") { with(HomeBroadcastItem(onOpenSupport, uiState)) { Content() } }
    // The scene item gets `listState` and `coroutineScope` so that it can scroll the list from a
    // tap, and it also receives the shared draft.
    list.item(key = "scenes") { with(HomeSceneItem(homeDraft, coroutineScope, listState, uiState)) { Content() } }
}

/** Current home state held by [uiState]. */
internal fun homeScreenUiState(uiState: State<HomeUiState>): HomeUiState = uiState.value

/** Whether the carousel is on screen, as held by [carouselVisible]. */
internal fun homeScreenCarouselVisible(carouselVisible: State<Boolean>): Boolean = carouselVisible.value

/**
 * Top bar of the home page: a drawer button, the location chip, an optional support entry and the
 * notification bell.
 */
@Composable
private fun HomeTopBar(
    location: HomeLocationState,
    guide: SupportCard,
    unread: Long,
    onOpenDrawer: () -> Unit,
    onRefreshLocation: () -> Unit,
    onOpenSupportGuide: () -> Unit,
    onOpenNotifications: () -> Unit,
) {
    // `statusBarsPadding` keeps the bar clear of the system status bar.
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onOpenDrawer) { Icon(Icons.Outlined.Menu, contentDescription = "菜单", tint = WarmInk) }
        // With `fill = false` the chip takes only the width it needs, up to an equal share with
        // the Spacer. For example, with 200dp left over it can use at most 100dp, and the Spacer
        // pushes the icons to the end.
        HomeLocationChip(state = location, onRefresh = onRefreshLocation, modifier = Modifier.weight(1f, fill = false))
        Spacer(Modifier.weight(1f))
        // The support group entry shows only while the group is open.
        if (guide.groupEnabled) {
            // When `heroGroupLabel` is blank, a fixed description is used instead, so the icon
            // always has a spoken name.
            IconButton(onClick = onOpenSupportGuide) {
                Icon(
                    Icons.Outlined.SupportAgent,
                    contentDescription = guide.heroGroupLabel.ifBlank { "客服与用户群" },
                    tint = WarmInk,
                )
            }
        }
        // The badge appears only for a positive count and is capped in text. For example, 5 shows
        // "5", 150 shows "99+", and 0 shows no badge.
        IconButton(onClick = onOpenNotifications) {
            BadgedBox(
                badge = {
                    if (unread > 0) Badge { Text(if (unread > 99) "99+" else unread.toString()) }
                },
            ) {
                Icon(Icons.Outlined.Notifications, contentDescription = "通知", tint = WarmInk)
            }
        }
    }
}
