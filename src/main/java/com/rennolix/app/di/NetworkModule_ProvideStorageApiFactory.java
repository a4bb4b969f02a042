/*
 * Supplies StorageApi by drawing a Retrofit from the held provider and handing it to
 * NetworkModule.provideStorageApi. The factory caches nothing between calls.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.StorageApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideStorageApiFactory implements Factory<StorageApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideStorageApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StorageApi get() {
    // Whether two calls return the same StorageApi depends on the module and on how the component
    // scopes this binding.
    return provideStorageApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideStorageApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideStorageApiFactory(retrofitProvider);
  }

  public static StorageApi provideStorageApi(Retrofit retrofit) {
    // A null from the module method fails fast here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStorageApi(retrofit));
  }
}
