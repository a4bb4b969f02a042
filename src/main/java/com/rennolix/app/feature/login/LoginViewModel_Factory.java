/*
 * Builds LoginViewModel objects from an SmsApi and a TokenStore, each supplied through a Provider
 * kept in a final field. get reads the SMS provider first and the token store second, then passes
 * both to newInstance. create and the public constructor are equivalent ways to set up the
 * factory.
 */
package com.rennolix.app.feature.login;

import com.rennolix.app.core.data.SmsApi;
import com.rennolix.app.core.data.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<SmsApi> smsApiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public LoginViewModel_Factory(Provider<SmsApi> smsApiProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.smsApiProvider = smsApiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(smsApiProvider.get(), tokenStoreProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<SmsApi> smsApiProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new LoginViewModel_Factory(smsApiProvider, tokenStoreProvider);
  }

  public static LoginViewModel newInstance(SmsApi smsApi, TokenStore tokenStore) {
    return new LoginViewModel(smsApi, tokenStore);
  }
}
