/*
 * Persists the last resolved Agent chat city, adcode, place and capture time in DataStore, and
 * reads them back only while they are recent. save writes all fields and the timestamp in one
 * edit. fresh drops everything after six hours and drops the place after five minutes, then cleans
 * the values through agentCity. IO failures on read or write are swallowed, so callers just see
 * null or no change.
 */
package com.rennolix.app.core.location

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rennolix.app.core.network.AgentChatLocation
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * 缓存最近一次定位得到的 Agent 聊天城市与地点，只读写 DataStore，不发起定位。
 */
@Singleton
class AgentCityCache @Inject constructor(
    private val data: DataStore<Preferences>,
) {
    /**
     * Returns null when no timestamp is stored, when it lies in the future (now - it is negative),
     * or when it is six hours old or more. For example, a capture 10 minutes ago keeps city and
     * adcode but loses place, because 10 minutes exceeds the five-minute limit.
     */
    suspend fun fresh(now: Long = System.currentTimeMillis()): AgentChatLocation? {
        return try {
            val prefs = data.data.first()
            val capturedAt = prefs[capturedAtKey]?.takeIf {
                now - it in 0 until MAX_AGE_MS
            } ?: return null
            // 城市 6 小时内都可用；具体地点文本只在上次定位还很新鲜时才送（见 MAX_PLACE_AGE_MS）
            val place = prefs[placeKey]?.takeIf { now - capturedAt < MAX_PLACE_AGE_MS }
            agentCity(
                city = prefs[cityKey],
                adCode = prefs[codeKey],
                place = place,
            )
        } catch (e: IOException) {
            null
        }
    }

    suspend fun save(
        location: AgentChatLocation,
        capturedAt: Long = System.currentTimeMillis(),
    ) {
        try {
            // Inside one atomic edit, a capture older than the stored one is skipped, so a slow
            // lookup cannot overwrite a newer result.
            data.edit { prefs ->
                if (capturedAt < (prefs[capturedAtKey] ?: 0L)) return@edit
                // Null fields are removed rather than kept, so a value from an earlier capture
                // never pairs with the new timestamp.
                location.city?.let { prefs[cityKey] = it } ?: prefs.remove(cityKey)
                location.cityCode?.let { prefs[codeKey] = it } ?: prefs.remove(codeKey)
                location.place?.let { prefs[placeKey] = it } ?: prefs.remove(placeKey)
                prefs[capturedAtKey] = capturedAt
            }
        } catch (e: IOException) {
            // 写入失败时忽略
        }
    }

    private companion object {
        val cityKey = stringPreferencesKey("agent_last_city")
        val codeKey = stringPreferencesKey("agent_last_city_adcode")
        val placeKey = stringPreferencesKey("agent_last_place")
        val capturedAtKey = longPreferencesKey("agent_last_city_captured_at")
        const val MAX_AGE_MS = 6 * 60 * 60 * 1000L
        const val MAX_PLACE_AGE_MS = 5 * 60 * 1000L
    }
}
