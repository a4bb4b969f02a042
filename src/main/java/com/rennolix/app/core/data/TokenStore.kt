/*
 * Persists an access token, a refresh token and a per-account session id in a Preferences
 * DataStore, and exposes them as flows and one-shot reads. A session key is derived from each
 * snapshot: null when there is no access token, otherwise the stored session id or a fixed
 * fallback string. Callers take a snapshot with sessionNow, run a refresh, then pass the snapshot
 * back to applyRefresh. applyRefresh writes only if the key and refresh token are unchanged, so a
 * logout or account switch made in between is not overwritten. save starts a new session id when
 * asked to, or when no access token was stored.
 */
package com.rennolix.app.core.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.rennolix.app.core.network.TokenPair

import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class TokenStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    private object Keys {
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val ACCOUNT_SESSION = stringPreferencesKey("account_session")
    }

    /**
     * An empty string counts as no token, the same test keyOf uses.
     */
    val hasToken: Flow<Boolean> =
        dataStore.data.map { it[Keys.ACCESS_TOKEN].isNullOrEmpty().not() }
    /**
     * Token rotations within one session keep the same key, so this emits only on login, logout or
     * a session change.
     */
    val accountSession: Flow<String?> =
        dataStore.data.map(::keyOf).distinctUntilChanged()

    /** Reads the session key and both tokens from a single snapshot. */
    internal suspend fun sessionNow(): Session =
        dataStore.data.first().let {
            Session(keyOf(it), it[Keys.ACCESS_TOKEN], it[Keys.REFRESH_TOKEN])
        }

    /**
     * Applies a refresh result only if the stored session and refresh token still match [previous];
     * a null [pair] clears the tokens. Returns whether anything was applied.
     */
    internal suspend fun applyRefresh(previous: Session, pair: TokenPair?): Boolean {
        // This is set inside the edit lambda because edit returns the updated Preferences, not the
        // lambda's outcome.
        var applied = false
        dataStore.edit { prefs ->
            if (
                keyOf(prefs) == previous.key &&
                prefs[Keys.REFRESH_TOKEN] == previous.refresh
            ) {
                if (pair == null) {
                    prefs.remove(Keys.ACCESS_TOKEN)
                    prefs.remove(Keys.REFRESH_TOKEN)
                    prefs.remove(Keys.ACCOUNT_SESSION)
                } else {
                    prefs[Keys.ACCESS_TOKEN] = pair.accessToken
                    prefs[Keys.REFRESH_TOKEN] = pair.refreshToken
                }
                applied = true
            }
        }
        return applied
    }

    /**
     * The fallback gives a non-null key when a token exists without a stored session id.
     */
    private fun keyOf(prefs: Preferences): String? =
        if (prefs[Keys.ACCESS_TOKEN].isNullOrEmpty()) null
        else prefs[Keys.ACCOUNT_SESSION] ?: "existing-session"

    internal fun belongsToSession(prefs: Preferences, session: String): Boolean =
        keyOf(prefs) == session

    internal class Session(val key: String?, val access: String?, val refresh: String?)

    suspend fun accessTokenNow(): String? = dataStore.data.first()[Keys.ACCESS_TOKEN]

    suspend fun refreshTokenNow(): String? = dataStore.data.first()[Keys.REFRESH_TOKEN]

    suspend fun hasTokenNow(): Boolean = accessTokenNow().isNullOrEmpty().not()

    suspend fun save(pair: TokenPair, startSession: Boolean = false) {
        dataStore.edit {
            val existingAccount = !it[Keys.ACCESS_TOKEN].isNullOrEmpty()
            // For example, saving over an existing token with startSession false keeps the id, so
            // a pending applyRefresh still matches; saving after clear creates a new id.
            if (startSession || !existingAccount) {
                it[Keys.ACCOUNT_SESSION] = UUID.randomUUID().toString()
            }
            it[Keys.ACCESS_TOKEN] = pair.accessToken
            it[Keys.REFRESH_TOKEN] = pair.refreshToken
        }
    }

    suspend fun clear() {
        dataStore.edit {
            it.remove(Keys.ACCESS_TOKEN)
            it.remove(Keys.REFRESH_TOKEN)
            it.remove(Keys.ACCOUNT_SESSION)
        }
    }
}
