/*
 * Keeps the server's copy of the device location in step with the account's event-alert setting. A
 * mutex serializes refresh calls, which share the last session, a retry deadline on the
 * elapsed-realtime clock, and whether a location was uploaded. Each refresh either returns early,
 * removes the server location when alerts are off or permission is missing, or uploads a fresh fix
 * and then waits twenty hours before the next unforced run.
 */
package com.rennolix.app.feature.industry

import android.os.SystemClock
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.location.AmapLocationSource
import com.rennolix.app.core.location.LocationFix
import com.rennolix.app.di.AuthRetrofit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Retrofit

@Singleton
class IndustryAlertLocation @Inject constructor(
    @AuthRetrofit retrofit: Retrofit,
    private val tokens: TokenStore,
    private val locations: AmapLocationSource,
) {
    private val api = retrofit.create(IndustryApi::class.java)
    private val mutex = Mutex()
    private var lastSession: String? = null
    private var retryAfter = 0L
    private var uploadedLocation = false

    suspend fun refresh(enabled: Boolean? = null, force: Boolean = false): Unit = mutex.withLock {
        val session = tokens.accountSession.first() ?: return
        val now = SystemClock.elapsedRealtime()
        val hasPermission = locations.hasPermission()
        // A call with no explicit setting is throttled until retryAfter for the same session,
        // unless permission was lost after an upload, so that stale location still gets removed.
        if (!force && enabled == null && lastSession == session && now < retryAfter &&
            (hasPermission || !uploadedLocation)
        ) return
        if (lastSession != session) uploadedLocation = false
        val alertsEnabled = enabled ?: api.preferences().value().eventAlerts
        lastSession = session
        if (!alertsEnabled) {
            // Removal runs only when alerts were switched off explicitly or a location was
            // uploaded earlier.
            if (enabled == false || uploadedLocation) {
                api.removeLocation().checked()
            }
            uploadedLocation = false
            retryAfter = now + 300_000L
            return
        }
        if (!hasPermission) {
            api.removeLocation().checked()
            uploadedLocation = false
            retryAfter = now + 300_000L
            return
        }
        val fix = locations.currentFix() as? LocationFix.Fix ?: run {
            retryAfter = now + 60_000L
            return
        }
        // Skip the upload if the account session changed while the fix was being acquired.
        if (session != tokens.accountSession.first()) {
            retryAfter = now + 60_000L
            return
        }
        api.location(mapOf("latitude" to fix.lat, "longitude" to fix.lng)).checked()
        uploadedLocation = true
        retryAfter = now + 20 * 60 * 60_000L
    }
}
