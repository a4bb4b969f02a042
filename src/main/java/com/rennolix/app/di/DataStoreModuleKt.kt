@file:JvmName("DataStoreModuleKt")

package com.rennolix.app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per process for the rennolix_prefs file.
 */
internal val Context.rennolixDataStore: DataStore<Preferences> by preferencesDataStore(name = "rennolix_prefs")
