/*
 * Supplies TokenAuthenticator to Dagger with the TokenStore resolved at once and the SmsApi
 * wrapped in a Lazy, so the authenticator is built without first creating an SmsApi.
 */
package com.rennolix.app.core.network;

import com.rennolix.app.core.data.SmsApi;
import com.rennolix.app.core.data.TokenStore;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<SmsApi> smsApiProvider;

  public TokenAuthenticator_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<SmsApi> smsApiProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.smsApiProvider = smsApiProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // DoubleCheck.lazy wraps the SmsApi provider so that its get() runs only on the first
    // Lazy.get() call, and later calls return that same cached SmsApi.
    return newInstance(tokenStoreProvider.get(), DoubleCheck.lazy(smsApiProvider));
  }

  public static TokenAuthenticator_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<SmsApi> smsApiProvider) {
    return new TokenAuthenticator_Factory(tokenStoreProvider, smsApiProvider);
  }

  public static TokenAuthenticator newInstance(TokenStore tokenStore, Lazy<SmsApi> smsApi) {
    return new TokenAuthenticator(tokenStore, smsApi);
  }
}
