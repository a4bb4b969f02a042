/*
 * Builds ActivityPlaceDetailViewModel for Dagger from an ActivityPublicationApi provider. get
 * pulls an api value on each call and passes it to newInstance, the only place that calls the
 * constructor.
 */
package com.rennolix.app.feature.activities;

import com.rennolix.app.core.network.ActivityPublicationApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityPlaceDetailViewModel_Factory implements Factory<ActivityPlaceDetailViewModel> {
  private final Provider<ActivityPublicationApi> apiProvider;

  public ActivityPlaceDetailViewModel_Factory(Provider<ActivityPublicationApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ActivityPlaceDetailViewModel get() {
    // The provider is asked again on every call, so whether instances share one api depends on
    // that provider's scope.
    return newInstance(apiProvider.get());
  }

  public static ActivityPlaceDetailViewModel_Factory create(
      Provider<ActivityPublicationApi> apiProvider) {
    return new ActivityPlaceDetailViewModel_Factory(apiProvider);
  }

  public static ActivityPlaceDetailViewModel newInstance(ActivityPublicationApi api) {
    return new ActivityPlaceDetailViewModel(api);
  }
}
