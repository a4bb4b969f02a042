/*
 * Remembers an industry browse filter for each account in DataStore preferences, keyed by the user
 * id that the account API returns. open turns a session into that id, reads a preferences
 * snapshot, checks that it still belongs to the session, then decodes and normalizes the saved
 * filter. save writes a filter back asynchronously on its own IO scope, but only while the stored
 * preferences still match the entry's session.
 */
package com.rennolix.app.feature.industry

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.RequestAccount
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Singleton
class IndustryBrowseMemory @Inject constructor(
    private val data: DataStore<Preferences>,
    private val tokens: TokenStore,
    private val accounts: ApiService,
) {
    internal val sessions: Flow<String?> = tokens.accountSession
    private val format = Json { ignoreUnknownKeys = true }
    /**
     * SupervisorJob keeps one failed write from cancelling the scope, so later saves can still
     * launch.
     */
    private val writes = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun key(id: Long) = stringPreferencesKey("enterprise_browse_v1_$id")

    internal suspend fun open(session: String): EnterpriseBrowseEntry {
        return try {
            val id = accounts.getMe(RequestAccount(session)).value().id
            // A non-positive id counts as no usable account, so the entry carries only the
            // session.
            if (id <= 0) return EnterpriseBrowseEntry(session)
            // An edit without changes yields the current stored preferences.
            val snapshot = data.edit { }
            // If the stored preferences belong to a different session, nothing is read for this
            // one.
            if (!tokens.belongsToSession(snapshot, session)) return EnterpriseBrowseEntry(session)
            val saved = snapshot[key(id)]
                ?.let {
                    try {
                        format.decodeFromString<IndustryBrowseFilter>(it)
                    } catch (_: SerializationException) {
                        null
                    }
                }
                ?: IndustryBrowseFilter()
            EnterpriseBrowseEntry(
                session,
                id,
                saved.copy(
                    section = saved.section.takeIf { it == "PROJECT" || it == "COOPERATION" }.orEmpty(),
                    region = saved.region.trim().take(80),
                ),
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so callers stop, rather than getting a fallback entry.
            throw error
        } catch (_: Exception) {
            EnterpriseBrowseEntry(session)
        }
    }

    internal fun save(entry: EnterpriseBrowseEntry, filter: IndustryBrowseFilter) {
        // UNDISPATCHED starts the edit on the caller's thread right away, up to its first
        // suspension.
        entry.userId?.let { id -> writes.launch(start = CoroutineStart.UNDISPATCHED) {
                try {
                    data.edit {
                        if (!tokens.belongsToSession(it, entry.session)) return@edit
                        // A default filter removes the key, and open rebuilds the same default
                        // when the key is absent.
                        if (filter == IndustryBrowseFilter()) it.remove(key(id)) else it[key(id)] = format.encodeToString(filter)
                    }
                } catch (_: IOException) {
                }
            }
        }
    }
}
