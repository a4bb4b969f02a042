/*
 * Exposes AppUpdateApi to Dagger: each get() resolves Retrofit and passes it to
 * NetworkModule.INSTANCE.provideAppUpdateApi through the static helper below.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AppUpdateApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAppUpdateApiFactory implements Factory<AppUpdateApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAppUpdateApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AppUpdateApi get() {
    return provideAppUpdateApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAppUpdateApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAppUpdateApiFactory(retrofitProvider);
  }

  public static AppUpdateApi provideAppUpdateApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so
    // injected AppUpdateApi values are never null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAppUpdateApi(retrofit));
  }
}
