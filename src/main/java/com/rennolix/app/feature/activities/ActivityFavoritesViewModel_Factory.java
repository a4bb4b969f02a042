/*
 * Builds ActivityFavoritesViewModel from a preferences DataStore, a TokenStore and the ApiService.
 * The factory stores only providers; get() resolves them and calls the constructor, returning a
 * new view model each time. newInstance exposes the same construction to callers that already hold
 * the three values.
 */
package com.rennolix.app.feature.activities;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityFavoritesViewModel_Factory implements Factory<ActivityFavoritesViewModel> {
  /**
   * The field names differ from the types: data holds the DataStore, tokens the TokenStore, and
   * accounts the ApiService.
   */
  private final Provider<DataStore<Preferences>> dataProvider;

  private final Provider<TokenStore> tokensProvider;

  private final Provider<ApiService> accountsProvider;

  public ActivityFavoritesViewModel_Factory(Provider<DataStore<Preferences>> dataProvider,
      Provider<TokenStore> tokensProvider, Provider<ApiService> accountsProvider) {
    this.dataProvider = dataProvider;
    this.tokensProvider = tokensProvider;
    this.accountsProvider = accountsProvider;
  }

  @Override
  public ActivityFavoritesViewModel get() {
    // The providers are resolved in the order data, tokens, accounts, which matches the
    // constructor parameters. If one provider throws, the later ones are not asked.
    return newInstance(dataProvider.get(), tokensProvider.get(), accountsProvider.get());
  }

  public static ActivityFavoritesViewModel_Factory create(
      Provider<DataStore<Preferences>> dataProvider, Provider<TokenStore> tokensProvider,
      Provider<ApiService> accountsProvider) {
    return new ActivityFavoritesViewModel_Factory(dataProvider, tokensProvider, accountsProvider);
  }

  /**
   * Arguments are forwarded to the constructor unchanged, with no null checks.
   */
  public static ActivityFavoritesViewModel newInstance(DataStore<Preferences> data,
      TokenStore tokens, ApiService accounts) {
    return new ActivityFavoritesViewModel(data, tokens, accounts);
  }
}
