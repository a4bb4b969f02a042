/*
 * Exposes ActivityPublicationApi to Dagger: create() stores a Retrofit provider, and each get()
 * resolves Retrofit and calls NetworkModule.INSTANCE.provideActivityPublicationApi with it through
 * the static helper.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.ActivityPublicationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideActivityPublicationApiFactory implements Factory<ActivityPublicationApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideActivityPublicationApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ActivityPublicationApi get() {
    return provideActivityPublicationApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideActivityPublicationApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideActivityPublicationApiFactory(retrofitProvider);
  }

  /**
   * Can be called without a factory instance when a Retrofit object is already at hand, and the
   * null check still applies: it throws NullPointerException if the module returns null.
   */
  public static ActivityPublicationApi provideActivityPublicationApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideActivityPublicationApi(retrofit));
  }
}
