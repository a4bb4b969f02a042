/*
 * Builds IndustryBrowseMemory objects from a preferences DataStore, a TokenStore and an
 * ApiService, each reached through a Provider held in a final field. get asks every provider for a
 * value, in the order data, tokens, accounts, and passes them to newInstance. newInstance can also
 * be called on its own to build the object from values already in hand.
 */
package com.rennolix.app.feature.industry;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IndustryBrowseMemory_Factory implements Factory<IndustryBrowseMemory> {
  private final Provider<DataStore<Preferences>> dataProvider;

  private final Provider<TokenStore> tokensProvider;

  /**
   * Holds the ApiService provider under the name accounts; its value becomes the constructor's
   * third argument.
   */
  private final Provider<ApiService> accountsProvider;

  public IndustryBrowseMemory_Factory(Provider<DataStore<Preferences>> dataProvider,
      Provider<TokenStore> tokensProvider, Provider<ApiService> accountsProvider) {
    this.dataProvider = dataProvider;
    this.tokensProvider = tokensProvider;
    this.accountsProvider = accountsProvider;
  }

  @Override
  public IndustryBrowseMemory get() {
    return newInstance(dataProvider.get(), tokensProvider.get(), accountsProvider.get());
  }

  public static IndustryBrowseMemory_Factory create(Provider<DataStore<Preferences>> dataProvider,
      Provider<TokenStore> tokensProvider, Provider<ApiService> accountsProvider) {
    return new IndustryBrowseMemory_Factory(dataProvider, tokensProvider, accountsProvider);
  }

  public static IndustryBrowseMemory newInstance(DataStore<Preferences> data,
      TokenStore tokens, ApiService accounts) {
    return new IndustryBrowseMemory(data, tokens, accounts);
  }
}
