/*
 * Supplies FriendApi to Dagger: get() takes a Retrofit from its provider and has
 * NetworkModule.provideFriendApi create the API from it.
 */
package com.rennolix.app.di;

import com.rennolix.app.feature.friend.FriendApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideFriendApiFactory implements Factory<FriendApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideFriendApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FriendApi get() {
    return provideFriendApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideFriendApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideFriendApiFactory(retrofitProvider);
  }

  public static FriendApi provideFriendApi(Retrofit retrofit) {
    // A null result from the module fails here through checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideFriendApi(retrofit));
  }
}
