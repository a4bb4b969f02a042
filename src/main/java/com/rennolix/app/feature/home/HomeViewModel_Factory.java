/*
 * Creates HomeViewModel for Dagger from six providers: a token store, three API services, a
 * location source and a Retrofit instance. get() resolves all six in argument order and passes
 * them straight to the constructor through newInstance, with no field injection afterward.
 * create() only wraps the providers, and nothing is resolved until get() runs.
 */
package com.rennolix.app.feature.home;

import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.location.AmapLocationSource;
import com.rennolix.app.core.network.ActivitiesApi;
import com.rennolix.app.core.network.HomeApi;
import com.rennolix.app.core.network.NotificationsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<ActivitiesApi> activitiesApiProvider;

  private final Provider<HomeApi> homeApiProvider;

  private final Provider<NotificationsApi> notificationsApiProvider;

  private final Provider<AmapLocationSource> locationSourceProvider;

  private final Provider<Retrofit> retrofitProvider;

  public HomeViewModel_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<ActivitiesApi> activitiesApiProvider, Provider<HomeApi> homeApiProvider,
      Provider<NotificationsApi> notificationsApiProvider,
      Provider<AmapLocationSource> locationSourceProvider, Provider<Retrofit> retrofitProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.activitiesApiProvider = activitiesApiProvider;
    this.homeApiProvider = homeApiProvider;
    this.notificationsApiProvider = notificationsApiProvider;
    this.locationSourceProvider = locationSourceProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each call builds a new HomeViewModel and queries each provider once. If any provider throws,
    // the exception propagates before the constructor runs, so no view model is created.
    return newInstance(tokenStoreProvider.get(), activitiesApiProvider.get(), homeApiProvider.get(), notificationsApiProvider.get(), locationSourceProvider.get(), retrofitProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<ActivitiesApi> activitiesApiProvider, Provider<HomeApi> homeApiProvider,
      Provider<NotificationsApi> notificationsApiProvider,
      Provider<AmapLocationSource> locationSourceProvider, Provider<Retrofit> retrofitProvider) {
    return new HomeViewModel_Factory(tokenStoreProvider, activitiesApiProvider, homeApiProvider, notificationsApiProvider, locationSourceProvider, retrofitProvider);
  }

  // Lets callers build the view model directly from values they have already resolved. The
  // parameter order matches the constructor's, so reordering one without the other would pass
  // arguments to the wrong slots wherever types coincide.
  public static HomeViewModel newInstance(TokenStore tokenStore, ActivitiesApi activitiesApi,
      HomeApi homeApi, NotificationsApi notificationsApi, AmapLocationSource locationSource,
      Retrofit retrofit) {
    return new HomeViewModel(tokenStore, activitiesApi, homeApi, notificationsApi, locationSource, retrofit);
  }
}
