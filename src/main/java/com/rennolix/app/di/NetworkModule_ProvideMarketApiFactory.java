/*
 * Supplies MarketApi by asking the held provider for a Retrofit on each get() and passing it
 * through the static helper to NetworkModule.provideMarketApi. Any reuse depends on that provider.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.MarketApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMarketApiFactory implements Factory<MarketApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMarketApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarketApi get() {
    return provideMarketApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMarketApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMarketApiFactory(retrofitProvider);
  }

  public static MarketApi provideMarketApi(Retrofit retrofit) {
    // If the module method returns null, Dagger's check throws a NullPointerException instead of
    // injecting null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMarketApi(retrofit));
  }
}
