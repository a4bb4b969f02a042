/*
 * Supplies ProfileStore instances to Dagger: create() wraps a DataStore provider, and each get()
 * resolves that provider and constructs the store through newInstance.
 */
package com.rennolix.app.core.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileStore_Factory implements Factory<ProfileStore> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public ProfileStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ProfileStore get() {
    // The provider is asked on every call rather than at construction, so the DataStore is only
    // obtained when a ProfileStore is actually requested.
    return newInstance(dataStoreProvider.get());
  }

  public static ProfileStore_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new ProfileStore_Factory(dataStoreProvider);
  }

  public static ProfileStore newInstance(DataStore<Preferences> dataStore) {
    return new ProfileStore(dataStore);
  }
}
