/*
 * Creates ActivityPublicationViewModel for Dagger from three providers: the publication api, the
 * activities api and a SavedStateHandle. get resolves all three on each call and hands them to
 * newInstance, which alone calls the constructor, while create only wraps the providers without
 * resolving them.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.SavedStateHandle;

import com.rennolix.app.core.network.ActivitiesApi;
import com.rennolix.app.core.network.ActivityPublicationApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityPublicationViewModel_Factory implements Factory<ActivityPublicationViewModel> {
  private final Provider<ActivityPublicationApi> apiProvider;

  private final Provider<ActivitiesApi> activitiesProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public ActivityPublicationViewModel_Factory(Provider<ActivityPublicationApi> apiProvider,
      Provider<ActivitiesApi> activitiesProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.apiProvider = apiProvider;
    this.activitiesProvider = activitiesProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public ActivityPublicationViewModel get() {
    // Providers are resolved in argument order, api, then activities, then savedState, and each is
    // asked anew on every get.
    return newInstance(apiProvider.get(), activitiesProvider.get(), savedStateProvider.get());
  }

  public static ActivityPublicationViewModel_Factory create(
      Provider<ActivityPublicationApi> apiProvider, Provider<ActivitiesApi> activitiesProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new ActivityPublicationViewModel_Factory(apiProvider, activitiesProvider, savedStateProvider);
  }

  /**
   * Takes values that are already resolved, so it can build the ViewModel with no providers at
   * all.
   */
  public static ActivityPublicationViewModel newInstance(ActivityPublicationApi api,
      ActivitiesApi activities, SavedStateHandle savedState) {
    return new ActivityPublicationViewModel(api, activities, savedState);
  }
}
