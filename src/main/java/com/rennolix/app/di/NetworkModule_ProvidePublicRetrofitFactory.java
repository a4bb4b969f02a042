/*
 * Builds a Retrofit from an OkHttpClient. On each get(), the factory takes the client from the
 * provider given to create() and passes it to NetworkModule.providePublicRetrofit.
 */
package com.rennolix.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePublicRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_ProvidePublicRetrofitFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched at call time, not at construction, so the provider is only asked when
    // a Retrofit is first needed.
    return providePublicRetrofit(clientProvider.get());
  }

  public static NetworkModule_ProvidePublicRetrofitFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvidePublicRetrofitFactory(clientProvider);
  }

  public static Retrofit providePublicRetrofit(OkHttpClient client) {
    // A null from the module method throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePublicRetrofit(client));
  }
}
