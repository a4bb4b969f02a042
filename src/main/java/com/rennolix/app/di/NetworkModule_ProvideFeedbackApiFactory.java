/*
 * Exposes FeedbackApi to Dagger: get() resolves Retrofit and hands it to
 * NetworkModule.INSTANCE.provideFeedbackApi through the static provideFeedbackApi helper.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.FeedbackApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideFeedbackApiFactory implements Factory<FeedbackApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideFeedbackApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FeedbackApi get() {
    return provideFeedbackApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideFeedbackApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideFeedbackApiFactory(retrofitProvider);
  }

  public static FeedbackApi provideFeedbackApi(Retrofit retrofit) {
    // Throws NullPointerException if the module method returns null, so every injected FeedbackApi
    // is non-null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideFeedbackApi(retrofit));
  }
}
