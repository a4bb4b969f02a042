/*
 * Supplies PersonalCenterApi by drawing a Retrofit from the held provider and handing it to
 * NetworkModule.providePersonalCenterApi. Callers that already hold a Retrofit can skip the
 * factory and call the static helper directly.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.PersonalCenterApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePersonalCenterApiFactory implements Factory<PersonalCenterApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidePersonalCenterApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PersonalCenterApi get() {
    // Each call fetches a Retrofit anew, so this factory keeps no API instance of its own.
    return providePersonalCenterApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePersonalCenterApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePersonalCenterApiFactory(retrofitProvider);
  }

  public static PersonalCenterApi providePersonalCenterApi(Retrofit retrofit) {
    // A null from the module method fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePersonalCenterApi(retrofit));
  }
}
