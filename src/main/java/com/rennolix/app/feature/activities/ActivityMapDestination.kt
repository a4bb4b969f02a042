/*
 * Builds external map links for one activity location: an Amap app URI, a Baidu app URI and an
 * Amap web URI. When valid coordinates are present, the links plan a route to that point.
 * Otherwise they fall back to a keyword search by address. When neither is usable, the result is
 * null.
 */
package com.rennolix.app.feature.activities

import android.net.Uri

/** 活动落地的结构化信息，供外跳地图使用。 */
class ActivityMapDestination private constructor(
    val address: String,
    val amapUri: Uri,
    val baiduUri: Uri,
    val webUri: Uri,
) {
    companion object {
        const val AMAP_PACKAGE = "com.autonavi.minimap"
        const val BAIDU_PACKAGE = "com.baidu.BaiduMap"

        /**
         * Returns null only when coordinates are unusable and the trimmed address is empty. For
         * example, lat 32.06 and lng 118.79 with a blank address still yield route links named
         * with the fallback label.
         */
        fun from(address: String?, lat: Double?, lng: Double?): ActivityMapDestination? {
            val normalizedAddress = address.orEmpty().trim()
            // Both values must be present and within normal latitude and longitude ranges. A lat
            // of 95.0, for example, drops to the address-only branch.
            val hasCoordinates = lat != null && lng != null &&
                lat in -90.0..90.0 && lng in -180.0..180.0

            if (hasCoordinates) {
                // A blank address still gets a display name here, so coordinates alone are enough
                // to build links.
                val destinationName = normalizedAddress.ifEmpty { "活动地点" }

                // The Baidu location puts latitude first, while the web marker position puts
                // longitude first. Both of these links declare wgs84 coordinates.
                return ActivityMapDestination(
                    address = destinationName,
                    amapUri = mapUri(
                        "amapuri://route/plan/",
                        "sourceApplication" to SOURCE_APPLICATION,
                        "dlat" to lat.toString(),
                        "dlon" to lng.toString(),
                        "dname" to destinationName,
                        "dev" to "1",
                        "t" to "0",
                        "m" to "0",
                    ),
                    baiduUri = mapUri(
                        "baidumap://map/navi",
                        "location" to "$lat,$lng",
                        "query" to destinationName,
                        "coord_type" to "wgs84",
                        "src" to BAIDU_SOURCE,
                    ),
                    webUri = mapUri(
                        "https://uri.amap.com/marker",
                        "position" to "$lng,$lat",
                        "name" to destinationName,
                        "coordinate" to "wgs84",
                        "src" to WEB_SOURCE,
                        "callnative" to "0",
                    ),
                )
            }

            // Without usable coordinates, an empty address leaves nothing to search for.
            if (normalizedAddress.isEmpty()) return null

            return ActivityMapDestination(
                address = normalizedAddress,
                amapUri = mapUri(
                    "androidamap://poi",
                    "sourceApplication" to SOURCE_APPLICATION,
                    "keywords" to normalizedAddress,
                ),
                baiduUri = mapUri(
                    "baidumap://map/geocoder",
                    "address" to normalizedAddress,
                    "src" to BAIDU_SOURCE,
                ),
                webUri = mapUri(
                    "https://uri.amap.com/search",
                    "keyword" to normalizedAddress,
                    "src" to WEB_SOURCE,
                    "callnative" to "0",
                ),
            )
        }

        /**
         * Appends each pair as a query parameter in argument order. Uri.Builder encodes the
         * values, including Chinese names and commas.
         */
        private fun mapUri(base: String, vararg parameters: Pair<String, String>): Uri =
            Uri.parse(base).buildUpon().apply {
                parameters.forEach { (key, value) -> appendQueryParameter(key, value) }
            }.build()

        private const val SOURCE_APPLICATION = "<APP_NAME>"
        private const val BAIDU_SOURCE = "<BAIDU_SRC>"
        private const val WEB_SOURCE = "<AMAP_SRC>"
    }
}
