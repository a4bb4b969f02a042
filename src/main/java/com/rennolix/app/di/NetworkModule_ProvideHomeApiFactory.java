/*
 * Dagger factory that yields the HomeApi: each get() asks retrofitProvider for a Retrofit and
 * passes it to NetworkModule.provideHomeApi. The static provideHomeApi makes the same call without
 * a provider, and checkNotNullFromProvides throws if the module returns null instead of handing
 * null on.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.HomeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideHomeApiFactory implements Factory<HomeApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideHomeApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HomeApi get() {
    return provideHomeApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideHomeApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideHomeApiFactory(retrofitProvider);
  }

  public static HomeApi provideHomeApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHomeApi(retrofit));
  }
}
