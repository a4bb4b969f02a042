package com.rennolix.app.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.location.AmapLocationSource
import com.rennolix.app.core.location.LocationFix
import com.rennolix.app.core.network.ActivitiesApi
import com.rennolix.app.core.network.ActivityCity
import com.rennolix.app.core.network.ActivityItem
import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.HomeApi
import com.rennolix.app.core.network.NotificationsApi
import com.rennolix.app.di.AuthRetrofit
import com.rennolix.app.feature.activities.defaultActivityCity
import com.rennolix.app.feature.industry.IndustryApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Retrofit
import com.rennolix.app.core.network.HomeBroadcastItem as HomeBroadcastDto
import com.rennolix.app.core.network.HomeSceneItem as HomeSceneDto

/**
 * 首页数据：场景、播报、铃铛未读、定位、推荐轮播（附近活动、个人发布的活动、一条行业机会）。
 * 每个来源各自加载、各自失败；请求遇到登录失效（401）时经 [needLogin] 通知界面。
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val tokenStore: TokenStore,
    private val activitiesApi: ActivitiesApi,
    private val homeApi: HomeApi,
    private val notificationsApi: NotificationsApi,
    private val locationSource: AmapLocationSource,
    @AuthRetrofit retrofit: Retrofit,
) : ViewModel() {
    private val industryApi = retrofit.create(IndustryApi::class.java)
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
    // Conflated, so a 401 seen before the screen starts collecting still reaches it once.
    private val _needLogin = Channel<Unit>(Channel.CONFLATED)
    val needLogin: Flow<Unit> = _needLogin.receiveAsFlow()
    private var contentJob: Job? = null
    private var carouselJob: Job? = null
    private var unreadJob: Job? = null
    // The activity city catalog, fetched once and only when a located city needs its code.
    private var cities: List<ActivityCity>? = null

    init {
        // Loads on start and again whenever the signed-in account changes.
        viewModelScope.launch {
            tokenStore.accountSession.distinctUntilChanged().collect { refresh() }
        }
    }

    /** Reloads everything on the page except the unread count, which follows the screen's resume. */
    fun refresh() {
        contentJob?.cancel()
        contentJob = viewModelScope.launch {
            launch { loadScenes() }
            launch { loadBroadcasts() }
            launch { loadOpportunity() }
        }
        refreshLocation()
    }

    /** Locates again, then reloads the activity slots that depend on the place. */
    fun refreshLocation() {
        carouselJob?.cancel()
        carouselJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    currentLocation = HomeLocationState.Loading,
                    carouselNearbyLoading = true,
                    carouselNearbyLoadFailed = false,
                    carouselPersonalLoading = true,
                    carouselPersonalLoadFailed = false,
                )
            }
            val fix = locationSource.currentFix()
            val located = fix as? LocationFix.Fix
            val cityCode = located?.let { cityCodeOf(it.city) }
            _uiState.update { it.copy(currentLocation = HomeLocationState.from(fix), carouselCityCode = cityCode) }
            launch { loadNearby(located) }
            launch { loadPersonal(cityCode) }
        }
    }

    /** The bell count; signed out there is nothing to count. */
    fun refreshUnreadCount() {
        unreadJob?.cancel()
        unreadJob = viewModelScope.launch {
            if (tokenStore.accountSession.first() == null) {
                _uiState.update { it.copy(unreadNotificationCount = 0) }
                return@launch
            }
            request { notificationsApi.unreadCount() }?.let { data ->
                _uiState.update { it.copy(unreadNotificationCount = data.count) }
            }
        }
    }

    private suspend fun loadScenes() {
        _uiState.update { it.copy(scenesLoading = true) }
        val scenes = request { homeApi.scenes() }?.map { it.toUi() }
        // A failed load keeps the scenes already shown.
        _uiState.update { it.copy(scenes = scenes ?: it.scenes, scenesLoading = false) }
    }

    private suspend fun loadBroadcasts() {
        _uiState.update { it.copy(broadcastsLoading = true) }
        val broadcasts = request { homeApi.broadcasts() }?.filter { it.text.isNotBlank() }?.map { it.toUi() }
        _uiState.update { it.copy(broadcasts = broadcasts ?: it.broadcasts, broadcastsLoading = false) }
    }

    private suspend fun loadOpportunity() {
        // A pick already shown stays until the new one arrives, so the carousel does not lose a slot.
        val opportunity = try {
            loadHomeOpportunity(industryApi)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if ((error as? HttpException)?.code() == 401) _needLogin.trySend(Unit)
            HomeOpportunity.Unavailable
        }
        _uiState.update { it.copy(opportunity = opportunity) }
    }

    private suspend fun loadNearby(fix: LocationFix.Fix?) {
        // Without a fix there is nothing nearby to ask for; the location chip tells why.
        if (fix == null) {
            _uiState.update { it.copy(carouselNearbyActivities = emptyList(), carouselNearbyLoading = false) }
            return
        }
        val page = request { activitiesApi.nearby(fix.lat, fix.lng) }
        _uiState.update {
            it.copy(
                carouselNearbyActivities = page?.list?.map { item -> item.toPreview() } ?: it.carouselNearbyActivities,
                carouselNearbyLoading = false,
                carouselNearbyLoadFailed = page == null,
            )
        }
    }

    private suspend fun loadPersonal(cityCode: String?) {
        // Personally posted activities of the located city, or of the default activity city.
        val page = request {
            activitiesApi.city(cityCode = cityCode ?: defaultActivityCity.code, sourceType = PERSONALLY_POSTED_ACTIVITY)
        }
        _uiState.update {
            it.copy(
                carouselPersonalActivities = page?.list?.map { item -> item.toPreview() } ?: it.carouselPersonalActivities,
                carouselPersonalLoading = false,
                carouselPersonalLoadFailed = page == null,
            )
        }
    }

    /** Activity city code of a located city name ("南京市" matches "南京"); null when unknown. */
    private suspend fun cityCodeOf(name: String?): String? {
        val city = name?.trim()?.removeSuffix("市")?.takeIf { it.isNotEmpty() } ?: return null
        val catalog = cities ?: request { activitiesApi.cities() }?.also { cities = it } ?: return null
        return catalog.firstOrNull { it.name.trim().removeSuffix("市") == city }?.code
    }

    /** Data of a successful response, or null after any failure; a 401 also asks for login. */
    private suspend fun <T> request(call: suspend () -> ApiResponse<T>): T? =
        try {
            call().takeIf { it.code == 0 }?.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: HttpException) {
            if (error.code() == 401) _needLogin.trySend(Unit)
            null
        } catch (error: Exception) {
            null
        }
}

private fun HomeSceneDto.toUi() = HomeSceneUi(
    key = key,
    title = title,
    subtitle = subtitle,
    prompt = prompt,
    category = category,
    theme = theme,
    coverUrl = coverUrl,
)

private fun HomeBroadcastDto.toUi() = HomeBroadcastUi(id = id, kind = kind, text = text, refId = refId)

private fun ActivityItem.toPreview() = HomeActivityPreview(
    publicId = publicId,
    title = title,
    caption = summary.orEmpty(),
    address = addressText,
    schedule = scheduleText.orEmpty(),
    category = category,
    organizer = organizerName.orEmpty(),
    coverUrl = coverUrl,
    distanceM = distanceM,
    categoryLabel = categoryLabel,
    feeStatus = feeStatus,
    feeText = feeText,
    sourceType = sourceType,
    endAt = endAt,
)
