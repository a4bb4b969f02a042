/*
 * Stores whether the user accepted the privacy terms as one boolean in Preferences DataStore. The
 * flag is exposed both as a continuous Flow and as a one-shot suspend read, and setAgreed writes
 * the value that both readers see.
 */
package com.rennolix.app.core.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class PrivacyStore @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    private val KEY_PRIVACY_AGREED = booleanPreferencesKey("privacy_agreed")

    /**
     * A missing key counts as false, so the flag reads as unagreed until setAgreed stores true.
     */
    val agreed: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[KEY_PRIVACY_AGREED] == true
    }

    /**
     * Takes only the first emitted snapshot, for callers that need the answer once rather than
     * collecting agreed.
     */
    suspend fun agreedNow(): Boolean {
        val prefs = dataStore.data.first()
        return prefs[KEY_PRIVACY_AGREED] == true
    }

    suspend fun setAgreed(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[KEY_PRIVACY_AGREED] = value
        }
    }
}
