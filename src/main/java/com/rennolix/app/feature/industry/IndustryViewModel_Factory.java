/*
 * Builds IndustryViewModel objects from a Retrofit instance and two injectable types from this
 * package, IndustryAlertLocation and IndustryBrowseMemory. Those two arrive through their own
 * providers, which can be their factories. So one get call here can trigger construction of both
 * dependencies before the view model itself is built.
 */
package com.rennolix.app.feature.industry;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class IndustryViewModel_Factory implements Factory<IndustryViewModel> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<IndustryAlertLocation> locationProvider;

  private final Provider<IndustryBrowseMemory> browseMemoryProvider;

  public IndustryViewModel_Factory(Provider<Retrofit> retrofitProvider,
      Provider<IndustryAlertLocation> locationProvider,
      Provider<IndustryBrowseMemory> browseMemoryProvider) {
    this.retrofitProvider = retrofitProvider;
    this.locationProvider = locationProvider;
    this.browseMemoryProvider = browseMemoryProvider;
  }

  @Override
  public IndustryViewModel get() {
    // Provider values are fetched left to right, so the Retrofit provider runs before the location
    // and memory providers.
    return newInstance(retrofitProvider.get(), locationProvider.get(), browseMemoryProvider.get());
  }

  public static IndustryViewModel_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<IndustryAlertLocation> locationProvider,
      Provider<IndustryBrowseMemory> browseMemoryProvider) {
    return new IndustryViewModel_Factory(retrofitProvider, locationProvider, browseMemoryProvider);
  }

  public static IndustryViewModel newInstance(Retrofit retrofit, IndustryAlertLocation location,
      IndustryBrowseMemory browseMemory) {
    return new IndustryViewModel(retrofit, location, browseMemory);
  }
}
