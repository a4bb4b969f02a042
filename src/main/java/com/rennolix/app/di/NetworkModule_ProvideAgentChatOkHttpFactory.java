/*
 * Supplies an OkHttpClient to Dagger, built by NetworkModule.provideAgentChatOkHttp from an
 * AuthInterceptor and a TokenAuthenticator. get() resolves both providers and passes them through
 * the static helper, which null-checks the module's result.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AuthInterceptor;
import com.rennolix.app.core.network.TokenAuthenticator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAgentChatOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

  public NetworkModule_ProvideAgentChatOkHttpFactory(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.tokenAuthenticatorProvider = tokenAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates arguments left to right, so the interceptor is resolved before the
    // authenticator, and each get() resolves both afresh from their providers.
    return provideAgentChatOkHttp(authInterceptorProvider.get(), tokenAuthenticatorProvider.get());
  }

  public static NetworkModule_ProvideAgentChatOkHttpFactory create(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    return new NetworkModule_ProvideAgentChatOkHttpFactory(authInterceptorProvider, tokenAuthenticatorProvider);
  }

  public static OkHttpClient provideAgentChatOkHttp(AuthInterceptor authInterceptor,
      TokenAuthenticator tokenAuthenticator) {
    // Throws NullPointerException here if the module method returns null, so no null client is
    // injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAgentChatOkHttp(authInterceptor, tokenAuthenticator));
  }
}
