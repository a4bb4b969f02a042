/*
 * Builds PrivacyStore for Dagger injection: get() resolves a Preferences DataStore from the held
 * provider and passes it through newInstance to the constructor.
 */
package com.rennolix.app.core.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrivacyStore_Factory implements Factory<PrivacyStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public PrivacyStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public PrivacyStore get() {
    return newInstance(dataStoreProvider.get());
  }

  public static PrivacyStore_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new PrivacyStore_Factory(dataStoreProvider);
  }

  /**
   * Needs no factory instance, so a caller that already holds a DataStore can build a PrivacyStore
   * directly without going through a provider.
   */
  public static PrivacyStore newInstance(DataStore<Preferences> dataStore) {
    return new PrivacyStore(dataStore);
  }
}
