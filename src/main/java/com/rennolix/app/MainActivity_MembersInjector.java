/*
 * Sets MainActivity's three injected fields. injectMembers takes one value from each provider, in
 * the order token store, privacy store, update API, and writes it through the matching static
 * setter; the setters can also be called with values already at hand.
 */
package com.rennolix.app;

import com.rennolix.app.core.data.PrivacyStore;
import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.network.AppUpdateApi;
import dagger.Lazy;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<PrivacyStore> privacyStoreProvider;

  /**
   * The provider yields a Lazy, so the AppUpdateApi itself is created only when the activity first
   * calls get() on it.
   */
  private final Provider<Lazy<AppUpdateApi>> appUpdateApiProvider;

  public MainActivity_MembersInjector(Provider<TokenStore> tokenStoreProvider,
      Provider<PrivacyStore> privacyStoreProvider, Provider<Lazy<AppUpdateApi>> appUpdateApiProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.privacyStoreProvider = privacyStoreProvider;
    this.appUpdateApiProvider = appUpdateApiProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectTokenStore(instance, tokenStoreProvider.get());
    injectPrivacyStore(instance, privacyStoreProvider.get());
    injectAppUpdateApi(instance, appUpdateApiProvider.get());
  }

  /**
   * Writes the field directly, so MainActivity must keep it non-private.
   */
  public static void injectTokenStore(MainActivity instance, TokenStore tokenStore) {
    instance.tokenStore = tokenStore;
  }

  public static void injectPrivacyStore(MainActivity instance, PrivacyStore privacyStore) {
    instance.privacyStore = privacyStore;
  }

  public static void injectAppUpdateApi(MainActivity instance, Lazy<AppUpdateApi> appUpdateApi) {
    instance.appUpdateApi = appUpdateApi;
  }
}
