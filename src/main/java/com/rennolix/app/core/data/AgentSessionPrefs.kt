/*
 * Persists the id of the most recent agent thread in Preferences DataStore so it can be read back
 * later. Blank ids are neither written nor returned, so callers get either a usable id or null.
 */
package com.rennolix.app.core.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class AgentSessionPrefs @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    private object Keys {
        val LAST_THREAD = stringPreferencesKey("agent_last_thread_id")
    }

    suspend fun saveLastThread(id: String) {
        // Skipping blank ids keeps a previously saved thread instead of overwriting it with an
        // empty value.
        if (id.isBlank()) return
        dataStore.edit { it[Keys.LAST_THREAD] = id }
    }

    suspend fun lastThread(): String? {
        // Reads a single snapshot rather than observing; a stored blank value maps to null, like a
        // missing key.
        return dataStore.data.map { it[Keys.LAST_THREAD] }.first().takeIf { !it.isNullOrBlank() }
    }
}
