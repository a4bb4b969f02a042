/*
 * Supplies QuickMatchApi by taking a Retrofit from the held provider and handing it to
 * NetworkModule.provideQuickMatchApi. Each get() repeats that lookup and call.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.QuickMatchApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideQuickMatchApiFactory implements Factory<QuickMatchApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideQuickMatchApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QuickMatchApi get() {
    // The Retrofit provider is asked on every call, so this factory shares nothing across calls by
    // itself.
    return provideQuickMatchApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideQuickMatchApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideQuickMatchApiFactory(retrofitProvider);
  }

  public static QuickMatchApi provideQuickMatchApi(Retrofit retrofit) {
    // Dagger's check turns a null result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideQuickMatchApi(retrofit));
  }
}
