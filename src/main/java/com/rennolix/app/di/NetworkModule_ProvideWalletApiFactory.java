/*
 * Supplies WalletApi by taking a Retrofit from the held provider and passing it to
 * NetworkModule.provideWalletApi. Nothing is stored between get() calls.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.WalletApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideWalletApiFactory implements Factory<WalletApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideWalletApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WalletApi get() {
    // The Retrofit is resolved lazily, when a WalletApi is first requested.
    return provideWalletApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideWalletApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideWalletApiFactory(retrofitProvider);
  }

  public static WalletApi provideWalletApi(Retrofit retrofit) {
    // A null result from the module method is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWalletApi(retrofit));
  }
}
