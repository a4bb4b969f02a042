/*
 * Builds WalletViewModel objects for Dagger from a WalletApi and an ApiService, each taken from
 * its own Provider. The static create and newInstance methods allow building either the factory or
 * the view model directly.
 */
package com.rennolix.app.feature.wallet;

import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.core.network.WalletApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  // Keeps Providers rather than values, so each get() asks them again.
  private final Provider<WalletApi> walletApiProvider;

  private final Provider<ApiService> apiProvider;

  public WalletViewModel_Factory(Provider<WalletApi> walletApiProvider,
      Provider<ApiService> apiProvider) {
    this.walletApiProvider = walletApiProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public WalletViewModel get() {
    // Argument order matters: WalletApi comes first and ApiService second, to match newInstance
    // and the constructor.
    return newInstance(walletApiProvider.get(), apiProvider.get());
  }

  public static WalletViewModel_Factory create(Provider<WalletApi> walletApiProvider,
      Provider<ApiService> apiProvider) {
    // Only wraps the Providers; nothing is fetched until get() runs.
    return new WalletViewModel_Factory(walletApiProvider, apiProvider);
  }

  public static WalletViewModel newInstance(WalletApi walletApi, ApiService api) {
    // Builds straight from dependencies that are already resolved, without using any Provider.
    return new WalletViewModel(walletApi, api);
  }
}
