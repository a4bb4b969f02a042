/*
 * Supplies TokenStore instances to Dagger by resolving a Preferences DataStore from the held
 * provider and handing it to the TokenStore constructor via newInstance.
 */
package com.rennolix.app.core.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenStore_Factory implements Factory<TokenStore> {
  /**
   * Kept as a provider rather than a DataStore, so nothing is resolved when the factory itself is
   * created.
   */
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public TokenStore_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public TokenStore get() {
    return newInstance(dataStoreProvider.get());
  }

  public static TokenStore_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new TokenStore_Factory(dataStoreProvider);
  }

  public static TokenStore newInstance(DataStore<Preferences> dataStore) {
    return new TokenStore(dataStore);
  }
}
