/*
 * Supplies MImCallApi to the dependency graph by taking a Retrofit from the held provider and
 * passing it to NetworkModule.provideImCallApi. Nothing is cached, so each get() repeats that
 * call.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.ImCallApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideImCallApiFactory implements Factory<ImCallApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideImCallApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ImCallApi get() {
    return provideImCallApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideImCallApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideImCallApiFactory(retrofitProvider);
  }

  public static ImCallApi provideImCallApi(Retrofit retrofit) {
    // A null result from the module method becomes a NullPointerException here rather than a null
    // binding.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideImCallApi(retrofit));
  }
}
