/*
 * Exposes ChatSessionApi to Dagger: create() keeps a Retrofit provider, and get() resolves it and
 * passes the Retrofit to NetworkModule.INSTANCE.provideChatSessionApi through the static helper.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.ChatSessionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideChatSessionApiFactory implements Factory<ChatSessionApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideChatSessionApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChatSessionApi get() {
    return provideChatSessionApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideChatSessionApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideChatSessionApiFactory(retrofitProvider);
  }

  public static ChatSessionApi provideChatSessionApi(Retrofit retrofit) {
    // A null ChatSessionApi from the module is rejected here with a NullPointerException rather
    // than handed to a consumer.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideChatSessionApi(retrofit));
  }
}
