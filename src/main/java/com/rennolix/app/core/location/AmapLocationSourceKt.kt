/*
 * Converts platform location and geocoder results into chat values. It falls back once from a
 * failed fix to a device fix, assembles place text, maps municipalities to cities and
 * sanity-checks coordinates. Apart from the suspending fallback, which calls getFix at most once,
 * all helpers are stateless pure functions.
 */
@file:JvmName("AmapLocationSourceKt")

package com.rennolix.app.core.location

import android.location.Address

/**
 * 原定位失败且不是因为系统定位关闭时，改取一次设备定位；取到就用它，否则保留原结果。
 */
suspend fun LocationFix.withDeviceFallback(
    getFix: suspend () -> LocationFix.Fix?,
): LocationFix {
    if (
        this !is LocationFix.Failed ||
        reason == LocationFailure.SYSTEM_DISABLED
    ) return this
    return getFix() ?: this
}

/**
 * 用城市名加区、街道和地物名拼出地点文本；纯数字的 featureName 不要。
 */
internal fun geocoderPlace(
    address: Address,
    city: String?,
): String? = joinedPlace(
    city,
    address.subLocality,
    address.thoroughfare,
    address.featureName?.takeUnless { feature ->
        feature.all(Char::isDigit)
    },
)

internal fun joinedPlace(
    city: String?,
    vararg details: String?,
): String? {
    // Details that are blank or equal to the city are dropped, and duplicates collapse. For
    // example, city "上海市" with details "浦东新区", "上海市", "浦东新区" gives "上海市浦东新区". With no surviving
    // detail the result is null even when city is set.
    val parts = details
        .filterNotNull()
        .map { it.trim() }
        .filter { it.isNotEmpty() && it != city }
        .distinct()
    if (parts.isEmpty()) return null
    return (listOfNotNull(city) + parts).joinToString("")
}

/**
 * city 为空时，省字段是直辖市或港澳特别行政区就拿它当城市名。
 */
fun locationCity(
    city: String?,
    province: String?,
): String? {
    city?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    // Any other province name gives null, so ordinary provinces never stand in for a city.
    val name = province?.trim() ?: return null
    return name.takeIf { it in municipalityNames }
}

// 直辖市与港澳特别行政区的省级名称。
private val municipalityNames = setOf(
    "北京市", "天津市", "上海市", "重庆市",
    "香港特别行政区", "澳门特别行政区",
)

// 坐标须在合法范围内且不是 (0,0)；requireWgs84 时坐标系必须是 WGS84。
fun validLocationCoordinates(
    lat: Double,
    lng: Double,
    coordType: String?,
    requireWgs84: Boolean,
): Boolean = lat in -90.0..90.0 && lng in -180.0..180.0 &&
    !(lat == 0.0 && lng == 0.0) && (!requireWgs84 || coordType == "WGS84")
