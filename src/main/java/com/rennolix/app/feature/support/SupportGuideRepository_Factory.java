/*
 * Builds SupportGuideRepository objects for Dagger from a Context and a FeedbackApi, each taken
 * from its own Provider. The static create and newInstance methods let callers build the factory
 * or the repository directly.
 */
package com.rennolix.app.feature.support;

import android.content.Context;

import com.rennolix.app.core.network.FeedbackApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SupportGuideRepository_Factory implements Factory<SupportGuideRepository> {
  // Keeps Providers rather than values, so each get() asks them again when it runs.
  private final Provider<Context> contextProvider;

  private final Provider<FeedbackApi> apiProvider;

  public SupportGuideRepository_Factory(Provider<Context> contextProvider,
      Provider<FeedbackApi> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public SupportGuideRepository get() {
    // Each call constructs a new repository; this factory caches nothing itself.
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static SupportGuideRepository_Factory create(Provider<Context> contextProvider,
      Provider<FeedbackApi> apiProvider) {
    // Only wraps the Providers; nothing is fetched until get() runs.
    return new SupportGuideRepository_Factory(contextProvider, apiProvider);
  }

  // Builds the repository straight from values that are already resolved, without using any
  // Provider.
  public static SupportGuideRepository newInstance(Context context, FeedbackApi api) {
    return new SupportGuideRepository(context, api);
  }
}
