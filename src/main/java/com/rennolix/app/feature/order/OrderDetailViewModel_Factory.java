/*
 * Builds OrderDetailViewModel objects from three providers: the saved state handle, the order API
 * and the general API service. Each get call reads all three providers in constructor order and
 * passes the values to newInstance. newInstance calls the view model constructor directly, so
 * every call yields a new view model object.
 */
package com.rennolix.app.feature.order;

import androidx.lifecycle.SavedStateHandle;

import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.core.network.OrderApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderDetailViewModel_Factory implements Factory<OrderDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<OrderApi> orderApiProvider;

  private final Provider<ApiService> apiServiceProvider;

  public OrderDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<OrderApi> orderApiProvider, Provider<ApiService> apiServiceProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.orderApiProvider = orderApiProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public OrderDetailViewModel get() {
    // The arguments must follow newInstance's parameter order: saved state, order API, then API
    // service. Swapping the two API arguments would not compile, because their types differ.
    return newInstance(savedStateHandleProvider.get(), orderApiProvider.get(), apiServiceProvider.get());
  }

  public static OrderDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<OrderApi> orderApiProvider,
      Provider<ApiService> apiServiceProvider) {
    return new OrderDetailViewModel_Factory(savedStateHandleProvider, orderApiProvider, apiServiceProvider);
  }

  /**
   * Static, so code that already holds the three dependencies can build the view model without
   * wrapping them in providers.
   */
  public static OrderDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      OrderApi orderApi, ApiService apiService) {
    return new OrderDetailViewModel(savedStateHandle, orderApi, apiService);
  }
}
