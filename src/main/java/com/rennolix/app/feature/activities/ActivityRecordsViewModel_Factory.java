/*
 * Builds ActivityRecordsViewModel for Dagger from an ActivityPublicationApi provider. get pulls an
 * api value on each call and passes it to newInstance, the only place that calls the constructor.
 */
package com.rennolix.app.feature.activities;

import com.rennolix.app.core.network.ActivityPublicationApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityRecordsViewModel_Factory implements Factory<ActivityRecordsViewModel> {
  private final Provider<ActivityPublicationApi> apiProvider;

  public ActivityRecordsViewModel_Factory(Provider<ActivityPublicationApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ActivityRecordsViewModel get() {
    // The provider is consulted on every call, so sharing one api across instances depends on that
    // provider's scope.
    return newInstance(apiProvider.get());
  }

  public static ActivityRecordsViewModel_Factory create(
      Provider<ActivityPublicationApi> apiProvider) {
    return new ActivityRecordsViewModel_Factory(apiProvider);
  }

  public static ActivityRecordsViewModel newInstance(ActivityPublicationApi api) {
    return new ActivityRecordsViewModel(api);
  }
}
