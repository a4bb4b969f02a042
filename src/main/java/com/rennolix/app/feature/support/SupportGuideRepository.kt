/*
 * Keeps one app-wide support card and exposes it read-only as a StateFlow. The card starts as the
 * bundled defaults.json resolved with no server response. refresh runs one call at a time under a
 * mutex and skips the network if the last successful update was under 30 seconds ago. It replaces
 * the card only when the API returns data with code 0; other failures keep the current card.
 */
package com.rennolix.app.feature.support

import android.content.Context
import android.os.SystemClock
import com.rennolix.app.core.network.FeedbackApi
import com.rennolix.app.core.network.SupportCard
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

@Singleton
class SupportGuideRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val api: FeedbackApi,
) {
    /**
     * Read synchronously at construction, so a missing asset or a non-object root fails the
     * constructor.
     */
    private val defaults = context.assets.open("defaults.json").bufferedReader().use {
        Json.parseToJsonElement(it.readText()).jsonObject
    }
    private val state = MutableStateFlow(resolveSupportGuide(defaults, response = null))
    val guide: StateFlow<SupportCard> = state.asStateFlow()
    private val requestLock = Mutex()
    /**
     * Set only on success, so the first call and any call after a failure always reach the
     * network.
     */
    private var lastRefresh: Long? = null

    suspend fun refresh() {
        // A caller waiting here sees the lastRefresh just set and returns, e.g. now 45_000 minus
        // last 20_000 gives 25_000, below 30_000.
        requestLock.withLock {
            val now = SystemClock.elapsedRealtime()
            // Skip refreshing if the last successful one was less than 30 seconds ago
            lastRefresh?.let { if (now - it < 30_000L) return }
            try {
                val response = api.supportGuide()
                response.data
                    ?.takeIf { response.code == 0 }
                    ?.let {
                        state.value = resolveSupportGuide(defaults, it)
                        lastRefresh = now
                    }
            } catch (e: CancellationException) {
                // Rethrown so the caller's cancellation propagates instead of being swallowed
                // below.
                throw e
            } catch (e: Exception) {
                // A failed refresh keeps the current guide
            }
        }
    }
}
