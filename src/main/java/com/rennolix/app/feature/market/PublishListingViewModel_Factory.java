/*
 * Builds PublishListingViewModel objects from a MarketApi and an ApiService, both reached through
 * providers captured by the constructor or by create. get asks the market provider first and the
 * general API provider second. newInstance then passes them to the constructor in that order, and
 * it can also build the view model directly from existing clients.
 */
package com.rennolix.app.feature.market;

import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.core.network.MarketApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PublishListingViewModel_Factory implements Factory<PublishListingViewModel> {
  private final Provider<MarketApi> marketApiProvider;

  private final Provider<ApiService> apiProvider;

  public PublishListingViewModel_Factory(Provider<MarketApi> marketApiProvider,
      Provider<ApiService> apiProvider) {
    this.marketApiProvider = marketApiProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public PublishListingViewModel get() {
    return newInstance(marketApiProvider.get(), apiProvider.get());
  }

  public static PublishListingViewModel_Factory create(Provider<MarketApi> marketApiProvider,
      Provider<ApiService> apiProvider) {
    return new PublishListingViewModel_Factory(marketApiProvider, apiProvider);
  }

  public static PublishListingViewModel newInstance(MarketApi marketApi, ApiService api) {
    return new PublishListingViewModel(marketApi, api);
  }
}
