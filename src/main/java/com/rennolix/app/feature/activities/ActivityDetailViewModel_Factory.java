/*
 * Builds ActivityDetailViewModel from the activities API alone. get() resolves the held provider
 * and constructs a new view model on each call, and newInstance does the same for a caller that
 * already has the API.
 */
package com.rennolix.app.feature.activities;

import com.rennolix.app.core.network.ActivitiesApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityDetailViewModel_Factory implements Factory<ActivityDetailViewModel> {
  private final Provider<ActivitiesApi> activitiesApiProvider;

  public ActivityDetailViewModel_Factory(Provider<ActivitiesApi> activitiesApiProvider) {
    this.activitiesApiProvider = activitiesApiProvider;
  }

  @Override
  public ActivityDetailViewModel get() {
    // The API is fetched at call time, so whether instances are shared is up to the provider.
    return newInstance(activitiesApiProvider.get());
  }

  public static ActivityDetailViewModel_Factory create(
      Provider<ActivitiesApi> activitiesApiProvider) {
    return new ActivityDetailViewModel_Factory(activitiesApiProvider);
  }

  /**
   * The argument goes to the constructor unchecked.
   */
  public static ActivityDetailViewModel newInstance(ActivitiesApi activitiesApi) {
    return new ActivityDetailViewModel(activitiesApi);
  }
}
