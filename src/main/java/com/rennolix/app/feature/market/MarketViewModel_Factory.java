/*
 * Builds MarketViewModel objects from a MarketApi and a SavedStateHandle, each obtained from a
 * Provider stored in a final field. The API comes first and the handle second, the reverse of the
 * listing detail factory's order. get keeps this order when it calls newInstance.
 */
package com.rennolix.app.feature.market;

import androidx.lifecycle.SavedStateHandle;

import com.rennolix.app.core.network.MarketApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarketViewModel_Factory implements Factory<MarketViewModel> {
  private final Provider<MarketApi> marketApiProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MarketViewModel_Factory(Provider<MarketApi> marketApiProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.marketApiProvider = marketApiProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MarketViewModel get() {
    // Each call constructs a fresh view model.
    return newInstance(marketApiProvider.get(), savedStateHandleProvider.get());
  }

  public static MarketViewModel_Factory create(Provider<MarketApi> marketApiProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MarketViewModel_Factory(marketApiProvider, savedStateHandleProvider);
  }

  public static MarketViewModel newInstance(MarketApi marketApi,
      SavedStateHandle savedStateHandle) {
    return new MarketViewModel(marketApi, savedStateHandle);
  }
}
