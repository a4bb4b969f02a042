/*
 * Exposes ActivitiesApi to Dagger: get() resolves the Retrofit instance and passes it to
 * NetworkModule.INSTANCE.provideActivitiesApi through the static helper.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.ActivitiesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideActivitiesApiFactory implements Factory<ActivitiesApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideActivitiesApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ActivitiesApi get() {
    return provideActivitiesApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideActivitiesApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideActivitiesApiFactory(retrofitProvider);
  }

  public static ActivitiesApi provideActivitiesApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null API never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideActivitiesApi(retrofit));
  }
}
