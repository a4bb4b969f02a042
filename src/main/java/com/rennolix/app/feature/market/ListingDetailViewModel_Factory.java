/*
 * Builds ListingDetailViewModel objects from four inputs: a SavedStateHandle plus MarketApi,
 * OrderApi and ApiService clients. Each input arrives through its own Provider, stored at
 * construction. get fetches all four in declaration order and forwards them to newInstance, which
 * calls the constructor with the same argument order. The SavedStateHandle comes in as an ordinary
 * provider, so this factory does no saved-state handling of its own.
 */
package com.rennolix.app.feature.market;

import androidx.lifecycle.SavedStateHandle;

import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.core.network.MarketApi;
import com.rennolix.app.core.network.OrderApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListingDetailViewModel_Factory implements Factory<ListingDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketApi> marketApiProvider;

  private final Provider<OrderApi> orderApiProvider;

  private final Provider<ApiService> apiProvider;

  public ListingDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketApi> marketApiProvider, Provider<OrderApi> orderApiProvider,
      Provider<ApiService> apiProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.marketApiProvider = marketApiProvider;
    this.orderApiProvider = orderApiProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public ListingDetailViewModel get() {
    // Argument order must match the constructor: handle first, then the market, order and general
    // API clients.
    return newInstance(savedStateHandleProvider.get(), marketApiProvider.get(), orderApiProvider.get(), apiProvider.get());
  }

  public static ListingDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<MarketApi> marketApiProvider,
      Provider<OrderApi> orderApiProvider, Provider<ApiService> apiProvider) {
    return new ListingDetailViewModel_Factory(savedStateHandleProvider, marketApiProvider, orderApiProvider, apiProvider);
  }

  public static ListingDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketApi marketApi, OrderApi orderApi, ApiService api) {
    return new ListingDetailViewModel(savedStateHandle, marketApi, orderApi, api);
  }
}
