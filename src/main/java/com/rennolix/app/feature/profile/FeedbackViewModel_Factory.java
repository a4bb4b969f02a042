/*
 * Builds FeedbackViewModel objects from a provider of the feedback API. Each get call reads the
 * provider once and passes the value to newInstance. newInstance calls the constructor, so every
 * call gives a separate view model.
 */
package com.rennolix.app.feature.profile;

import com.rennolix.app.core.network.FeedbackApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  private final Provider<FeedbackApi> feedbackApiProvider;

  public FeedbackViewModel_Factory(Provider<FeedbackApi> feedbackApiProvider) {
    this.feedbackApiProvider = feedbackApiProvider;
  }

  @Override
  public FeedbackViewModel get() {
    return newInstance(feedbackApiProvider.get());
  }

  public static FeedbackViewModel_Factory create(Provider<FeedbackApi> feedbackApiProvider) {
    return new FeedbackViewModel_Factory(feedbackApiProvider);
  }

  public static FeedbackViewModel newInstance(FeedbackApi feedbackApi) {
    return new FeedbackViewModel(feedbackApi);
  }
}
