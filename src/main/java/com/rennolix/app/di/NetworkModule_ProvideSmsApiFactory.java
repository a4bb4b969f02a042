/*
 * Supplies SmsApi by passing a Retrofit from the held provider into NetworkModule.provideSmsApi.
 * Each get() repeats the lookup, and the factory keeps no result.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.data.SmsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSmsApiFactory implements Factory<SmsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSmsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SmsApi get() {
    // The static helper can also be called directly when a Retrofit is already at hand.
    return provideSmsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSmsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSmsApiFactory(retrofitProvider);
  }

  public static SmsApi provideSmsApi(Retrofit retrofit) {
    // A null from the module method raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSmsApi(retrofit));
  }
}
