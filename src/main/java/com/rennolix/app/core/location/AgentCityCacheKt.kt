/*
 * Cleans raw city, adcode and place strings into an AgentChatLocation, and caps a location lookup
 * at three seconds.
 */
@file:JvmName("AgentCityCacheKt")

package com.rennolix.app.core.location

import com.rennolix.app.core.network.AgentChatLocation
import kotlinx.coroutines.withTimeoutOrNull

private val coordinatePair = Regex(
    """[+-]?\d{1,3}\.\d+\s*[,，/ ]\s*[+-]?\d{1,3}\.\d+""",
)

fun agentCity(city: String?, adCode: String?, place: String? = null): AgentChatLocation? {
    val cleanCity = city?.trim()?.takeIf {
        it.isNotEmpty() && it.length <= 32
    }
    // After trimming, only exactly six digits are accepted as an adcode.
    val cleanCode = adCode?.trim()?.takeIf { it.matches(Regex("[0-9]{6}")) }
    // place 去掉控制字符后限长 80，并滤掉看起来像坐标对的文本。
    val cleanPlace = place
        ?.replace(Regex("[\\p{Cc}\\p{Cf}\\p{Zl}\\p{Zp}]"), "")
        ?.trim()
        ?.takeIf { it.isNotEmpty() && it.length <= 80 && !coordinatePair.containsMatchIn(it) }
    // Returns null only when every field was rejected. For example, a 40-character city with
    // adcode "1234" and no place yields null.
    return if (cleanCity != null || cleanCode != null || cleanPlace != null) {
        AgentChatLocation(city = cleanCity, cityCode = cleanCode, place = cleanPlace)
    } else {
        null
    }
}

/**
 * 定位查询最多等 3 秒，超时返回 null，不阻塞聊天。
 */
suspend fun boundedChatCity(
    lookup: suspend () -> AgentChatLocation?,
): AgentChatLocation? = withTimeoutOrNull(3_000L) { lookup() }
