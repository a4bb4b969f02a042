/*
 * Exposes ActivityChatApi to Dagger: get() resolves Retrofit from the held provider and passes it
 * to the static provideActivityChatApi, which calls the module's INSTANCE.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.ActivityChatApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideActivityChatApiFactory implements Factory<ActivityChatApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideActivityChatApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ActivityChatApi get() {
    return provideActivityChatApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideActivityChatApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideActivityChatApiFactory(retrofitProvider);
  }

  public static ActivityChatApi provideActivityChatApi(Retrofit retrofit) {
    // A null result from the module method fails here with a NullPointerException instead of being
    // injected into a consumer.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideActivityChatApi(retrofit));
  }
}
