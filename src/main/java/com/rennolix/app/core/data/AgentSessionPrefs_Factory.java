/*
 * Builds AgentSessionPrefs for Dagger injection: get() asks the stored provider for a Preferences
 * DataStore and passes it to newInstance, which calls the constructor.
 */
package com.rennolix.app.core.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AgentSessionPrefs_Factory implements Factory<AgentSessionPrefs> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public AgentSessionPrefs_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public AgentSessionPrefs get() {
    // Every call resolves the provider again and constructs a fresh AgentSessionPrefs, because
    // this factory keeps no instance of its own.
    return newInstance(dataStoreProvider.get());
  }

  public static AgentSessionPrefs_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new AgentSessionPrefs_Factory(dataStoreProvider);
  }

  public static AgentSessionPrefs newInstance(DataStore<Preferences> dataStore) {
    return new AgentSessionPrefs(dataStore);
  }
}
