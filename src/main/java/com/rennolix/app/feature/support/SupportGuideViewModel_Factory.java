/*
 * Builds SupportGuideViewModel objects for Dagger, taking the SupportGuideRepository from a
 * Provider at the moment each view model is created.
 */
package com.rennolix.app.feature.support;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SupportGuideViewModel_Factory implements Factory<SupportGuideViewModel> {
  private final Provider<SupportGuideRepository> repositoryProvider;

  public SupportGuideViewModel_Factory(Provider<SupportGuideRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SupportGuideViewModel get() {
    // Returns a new view model on every call; the repository is whatever the Provider returns at
    // that moment.
    return newInstance(repositoryProvider.get());
  }

  public static SupportGuideViewModel_Factory create(
      Provider<SupportGuideRepository> repositoryProvider) {
    // Only stores the Provider; no repository is requested here.
    return new SupportGuideViewModel_Factory(repositoryProvider);
  }

  public static SupportGuideViewModel newInstance(SupportGuideRepository repository) {
    // Builds directly from a repository that is already resolved.
    return new SupportGuideViewModel(repository);
  }
}
