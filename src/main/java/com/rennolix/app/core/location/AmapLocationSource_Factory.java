/*
 * Supplies AmapLocationSource to Dagger from three injected providers: an Android Context, the
 * PrivacyStore and the AgentCityCache. get() resolves all three and passes them to newInstance,
 * which calls the constructor with them in that order. create() only stores the providers, so
 * nothing is resolved until get() runs.
 */
package com.rennolix.app.core.location;

import android.content.Context;

import com.rennolix.app.core.data.PrivacyStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AmapLocationSource_Factory implements Factory<AmapLocationSource> {
  private final Provider<Context> contextProvider;

  private final Provider<PrivacyStore> privacyStoreProvider;

  private final Provider<AgentCityCache> cityCacheProvider;

  public AmapLocationSource_Factory(Provider<Context> contextProvider,
      Provider<PrivacyStore> privacyStoreProvider, Provider<AgentCityCache> cityCacheProvider) {
    this.contextProvider = contextProvider;
    this.privacyStoreProvider = privacyStoreProvider;
    this.cityCacheProvider = cityCacheProvider;
  }

  @Override
  public AmapLocationSource get() {
    // Java evaluates these arguments left to right, so the Context is resolved before the
    // PrivacyStore, and the PrivacyStore before the city cache.
    return newInstance(contextProvider.get(), privacyStoreProvider.get(), cityCacheProvider.get());
  }

  public static AmapLocationSource_Factory create(Provider<Context> contextProvider,
      Provider<PrivacyStore> privacyStoreProvider, Provider<AgentCityCache> cityCacheProvider) {
    return new AmapLocationSource_Factory(contextProvider, privacyStoreProvider, cityCacheProvider);
  }

  public static AmapLocationSource newInstance(Context context, PrivacyStore privacyStore,
      AgentCityCache cityCache) {
    return new AmapLocationSource(context, privacyStore, cityCache);
  }
}
