/*
 * Supplies the authenticating OkHttpClient to Dagger: get() draws the base client, the
 * AuthInterceptor and the TokenAuthenticator from their providers, in that order, and hands all
 * three to NetworkModule.provideAuthOkHttp; create() wraps the three providers in a new factory.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AuthInterceptor;
import com.rennolix.app.core.network.TokenAuthenticator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAuthOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> baseProvider;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

  public NetworkModule_ProvideAuthOkHttpFactory(Provider<OkHttpClient> baseProvider,
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    this.baseProvider = baseProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.tokenAuthenticatorProvider = tokenAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get() asks all three providers again; whether they return new or shared instances
    // depends on how each one is bound.
    return provideAuthOkHttp(baseProvider.get(), authInterceptorProvider.get(), tokenAuthenticatorProvider.get());
  }

  public static NetworkModule_ProvideAuthOkHttpFactory create(Provider<OkHttpClient> baseProvider,
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    return new NetworkModule_ProvideAuthOkHttpFactory(baseProvider, authInterceptorProvider, tokenAuthenticatorProvider);
  }

  public static OkHttpClient provideAuthOkHttp(OkHttpClient base, AuthInterceptor authInterceptor,
      TokenAuthenticator tokenAuthenticator) {
    // The static form takes ready instances; checkNotNullFromProvides throws if the module returns
    // null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthOkHttp(base, authInterceptor, tokenAuthenticator));
  }
}
