/*
 * Gets one location fix, as a LocationFix, on demand. currentFix checks permission and the system
 * location switch, then runs amapFix and passes a deviceFix lambda to withDeviceFallback. amapFix
 * runs one AMap client under a 10-second timeout and maps its error codes to LocationFailure
 * values; deviceFix prefers the newest last-known fix and reverse-geocodes it on the IO
 * dispatcher. cityForAgentChat builds on currentFix, reading and refreshing AgentCityCache.
 */
package com.rennolix.app.core.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.rennolix.app.core.data.PrivacyStore
import com.rennolix.app.core.network.AgentChatLocation
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 一次性定位：先用高德定位（需隐私同意），失败且系统定位未关时改取设备定位；城市与地点来自逆地理。
 * 只有类成员：顶层函数在 AmapLocationSourceKt.kt。
 */
@Singleton
class AmapLocationSource @Inject constructor(
    @ApplicationContext private val context: Context,
    private val privacyStore: PrivacyStore,
    private val cityCache: AgentCityCache,
) {
    /**
     * Either fine or coarse permission is enough; coarse alone returns true.
     */
    fun hasPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** 附近活动用的定位，与 [currentFix] 相同。 */
    suspend fun currentActivityFix(): LocationFix = currentFix()

    /**
     * Checks run in order: no permission gives NeedPermission, no LocationManager gives
     * UNAVAILABLE, location switched off gives SYSTEM_DISABLED; only then is any location source
     * asked.
     */
    suspend fun currentFix(): LocationFix {
        if (!hasPermission()) return LocationFix.NeedPermission
        val manager = context.getSystemService(LocationManager::class.java)
            ?: return LocationFix.Failed(LocationFailure.UNAVAILABLE)
        if (!LocationManagerCompat.isLocationEnabled(manager)) return LocationFix.Failed(LocationFailure.SYSTEM_DISABLED)
        // The fallback is a lambda, so deviceFix runs only if withDeviceFallback invokes it.
        return amapFix().withDeviceFallback { deviceFix(manager) }
    }

    /**
     * Agent 聊天所带城市：缓存够新（要地点时还得带地点）就用缓存，否则限时 3 秒现取一次并存下。
     */
    suspend fun cityForAgentChat(needPlace: Boolean): AgentChatLocation? {
        val cached = cityCache.fresh()
        // Example: needPlace = true with a cached entry lacking a place falls through to a fresh
        // fix; without permission that same place-less entry, or null, is returned.
        if (cached != null && (!needPlace || cached.place != null)) return cached
        if (!hasPermission()) return cached
        return boundedChatCity {
            // NeedPermission or Failed results become null, so nothing is saved and the elvis
            // below returns the cached value.
            val fix = currentFix() as? LocationFix.Fix
            fix?.let { agentCity(it.city, it.adCode, it.place) }?.also { cityCache.save(it) }
        } ?: cached
    }

    private suspend fun amapFix(): LocationFix {
        // 高德 SDK 要求先告知并取得隐私同意，未同意时不启动它。
        if (!privacyStore.agreedNow()) return LocationFix.Failed(LocationFailure.UNAVAILABLE)
        val location = try {
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)
            val client = AMapLocationClient(context)
            try {
                // After FIX_TIMEOUT_MS this yields null, which the elvis after the catch blocks
                // turns into TIMEOUT.
                withTimeoutOrNull(FIX_TIMEOUT_MS) {
                    suspendCancellableCoroutine<AMapLocation> { cont ->
                        client.setLocationOption(
                            AMapLocationClientOption().apply {
                                isOnceLocation = true
                                isNeedAddress = true
                            },
                        )
                        // The isActive check drops a callback that arrives after timeout or
                        // cancellation, so a finished continuation is not resumed.
                        client.setLocationListener { if (cont.isActive) cont.resume(it) }
                        client.startLocation()
                    }
                }
            } finally {
                client.onDestroy()
            }
        } catch (e: CancellationException) {
            // Rethrown so the caller's cancellation propagates instead of being reported as
            // SERVICE_UNAVAILABLE.
            throw e
        } catch (e: Throwable) {
            // The SDK or its native part can't start here.
            return LocationFix.Failed(LocationFailure.SERVICE_UNAVAILABLE)
        } ?: return LocationFix.Failed(LocationFailure.TIMEOUT)
        return amapResult(location)
    }

    private fun amapResult(location: AMapLocation): LocationFix {
        // Listed SDK error codes map to specific results; any other non-success code becomes
        // UNAVAILABLE.
        if (location.errorCode != AMapLocation.LOCATION_SUCCESS) {
            return when (location.errorCode) {
                AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION -> LocationFix.NeedPermission
                AMapLocation.ERROR_CODE_FAILURE_CONNECTION -> LocationFix.Failed(LocationFailure.OFFLINE)
                AMapLocation.ERROR_CODE_FAILURE_AUTH -> LocationFix.Failed(LocationFailure.KEY_AUTH)
                AMapLocation.ERROR_CODE_SERVICE_FAIL -> LocationFix.Failed(LocationFailure.SERVICE_UNAVAILABLE)
                else -> LocationFix.Failed(LocationFailure.UNAVAILABLE)
            }
        }
        // The SDK's own coordType goes in with requireWgs84 = false; the device path passes
        // "WGS84" with true.
        if (!validLocationCoordinates(location.latitude, location.longitude, location.coordType, requireWgs84 = false)) {
            return LocationFix.Failed(LocationFailure.UNAVAILABLE)
        }
        val city = locationCity(location.city, location.province)
        return LocationFix.Fix(
            lat = location.latitude,
            lng = location.longitude,
            city = city,
            place = joinedPlace(city, location.district, location.street, location.poiName),
            adCode = location.adCode?.takeIf { it.isNotBlank() },
        )
    }

    /** 设备定位：先取最近一次已知位置，没有时等一次新的。 */
    private suspend fun deviceFix(manager: LocationManager): LocationFix.Fix? {
        val providers = manager.getProviders(true)
        // Among enabled providers, the last-known location with the largest time wins, e.g. gps at
        // t=100 and network at t=200 gives network; a fresh request to the first provider is made
        // only when none has one.
        val location = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: providers.firstOrNull()?.let { provider ->
                withTimeoutOrNull(FIX_TIMEOUT_MS) {
                    suspendCancellableCoroutine<Location?> { cont ->
                        LocationManagerCompat.getCurrentLocation(
                            manager, provider, null as CancellationSignal?, ContextCompat.getMainExecutor(context),
                        ) { if (cont.isActive) cont.resume(it) }
                    }
                }
            }
            ?: return null
        // No providers, no location or a null fresh result has already returned null above; a fix
        // that fails this check is dropped too.
        if (!validLocationCoordinates(location.latitude, location.longitude, "WGS84", requireWgs84 = true)) return null
        // Geocoder blocks, so it runs on IO; runCatching turns any failure into a null address,
        // and the fix then keeps its coordinates with a null city and place.
        val address = withContext(Dispatchers.IO) {
            @Suppress("DEPRECATION")
            runCatching { Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull() }.getOrNull()
        }
        val city = address?.let { locationCity(it.locality, it.adminArea) }
        return LocationFix.Fix(
            lat = location.latitude,
            lng = location.longitude,
            city = city,
            place = address?.let { geocoderPlace(it, city) },
        )
    }

    private companion object {
        const val FIX_TIMEOUT_MS = 10_000L
    }
}
