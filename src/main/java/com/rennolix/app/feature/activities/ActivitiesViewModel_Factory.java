/*
 * Builds ActivitiesViewModel from three dependencies: the activities API, the map location source
 * and a SavedStateHandle. The factory holds only providers, and get() resolves each of them before
 * calling the constructor, so a new view model comes out on every call. The static newInstance
 * gives the same construction path to code that already holds the three values.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.SavedStateHandle;

import com.rennolix.app.core.location.AmapLocationSource;
import com.rennolix.app.core.network.ActivitiesApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivitiesViewModel_Factory implements Factory<ActivitiesViewModel> {
  /**
   * These providers are kept unresolved, so no dependency is created until get() runs.
   */
  private final Provider<ActivitiesApi> activitiesApiProvider;

  private final Provider<AmapLocationSource> locationSourceProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ActivitiesViewModel_Factory(Provider<ActivitiesApi> activitiesApiProvider,
      Provider<AmapLocationSource> locationSourceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.activitiesApiProvider = activitiesApiProvider;
    this.locationSourceProvider = locationSourceProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ActivitiesViewModel get() {
    // The providers are resolved in constructor order: API, then location source, then saved
    // state. A failure in an earlier provider stops the later ones from being asked.
    return newInstance(activitiesApiProvider.get(), locationSourceProvider.get(), savedStateHandleProvider.get());
  }

  public static ActivitiesViewModel_Factory create(Provider<ActivitiesApi> activitiesApiProvider,
      Provider<AmapLocationSource> locationSourceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ActivitiesViewModel_Factory(activitiesApiProvider, locationSourceProvider, savedStateHandleProvider);
  }

  /**
   * Arguments are passed straight to the constructor and are not checked here.
   */
  public static ActivitiesViewModel newInstance(ActivitiesApi activitiesApi,
      AmapLocationSource locationSource, SavedStateHandle savedStateHandle) {
    return new ActivitiesViewModel(activitiesApi, locationSource, savedStateHandle);
  }
}
