package com.rennolix.app.feature.home

/**
 * 首页状态。
 */
data class HomeUiState(
    /**
     * 首页头部定位展示状态，默认 [HomeLocationState.Idle]。
     *
     * 与 `carouselCityCode` 的关系：
     * - carouselCityCode 是机器可读 code；
     * - currentLocation 是用户可见的定位状态。
     */
    val currentLocation: HomeLocationState = HomeLocationState.Idle,
    val opportunity: HomeOpportunity = HomeOpportunity.Loading,
    /** 附近推荐活动。 */
    val carouselNearbyActivities: List<HomeActivityPreview> = emptyList(),
    val carouselPersonalActivities: List<HomeActivityPreview> = emptyList(),
    /**
     * 首屏个性化列表拉取中 — 冷启动默认 `true`。
     */
    val carouselPersonalLoading: Boolean = true,
    /** 个性化列表请求失败。 */
    val carouselPersonalLoadFailed: Boolean = false,
    /** 当前城市 code。 */
    val carouselCityCode: String? = null,
    val scenes: List<HomeSceneUi> = emptyList(),
    /** 场景 tab 拉取中 — 冷启动默认 `true`。 */
    val scenesLoading: Boolean = true,
    /** 首页滚动播报卡。 */
    val broadcasts: List<HomeBroadcastUi> = emptyList(),
    val broadcastsLoading: Boolean = true,
    /** 首页铃铛未读数。 */
    val unreadNotificationCount: Long = 0,
    /** 附近推荐首屏加载标记，默认 `true`。 */
    val carouselNearbyLoading: Boolean = true,
    /** 附近推荐请求失败。 */
    val carouselNearbyLoadFailed: Boolean = false,
)
