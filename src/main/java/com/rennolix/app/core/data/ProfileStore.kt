/*
 * Stores a nickname and phone in a Preferences DataStore and exposes each as a Flow that emits an
 * empty string while the key is unset. clear drops both keys in one edit, so both flows then read
 * empty.
 */
package com.rennolix.app.core.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class ProfileStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    private object Keys {
        val NICKNAME = stringPreferencesKey("profile_nickname")
        val PHONE = stringPreferencesKey("profile_phone")
    }

    val nickname: Flow<String> = dataStore.data.map { it[Keys.NICKNAME] ?: "" }
    val phone: Flow<String> = dataStore.data.map { it[Keys.PHONE] ?: "" }

    suspend fun saveNickname(value: String) {
        // Values are trimmed before they are stored, so " Ann " is read back as "Ann".
        dataStore.edit { it[Keys.NICKNAME] = value.trim() }
    }

    suspend fun savePhone(value: String) {
        dataStore.edit { it[Keys.PHONE] = value.trim() }
    }

    suspend fun clear() {
        dataStore.edit {
            it.remove(Keys.NICKNAME)
            it.remove(Keys.PHONE)
        }
    }
}
