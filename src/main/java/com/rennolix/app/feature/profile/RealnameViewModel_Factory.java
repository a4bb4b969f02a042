/*
 * Builds RealnameViewModel objects from a provider of the general API service. Each get call reads
 * the provider once and passes the value to newInstance. newInstance calls the constructor, so
 * every call returns a new view model.
 */
package com.rennolix.app.feature.profile;

import com.rennolix.app.core.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealnameViewModel_Factory implements Factory<RealnameViewModel> {
  /**
   * The view model's only dependency, read again on each get call.
   */
  private final Provider<ApiService> apiProvider;

  public RealnameViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RealnameViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static RealnameViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new RealnameViewModel_Factory(apiProvider);
  }

  public static RealnameViewModel newInstance(ApiService api) {
    return new RealnameViewModel(api);
  }
}
