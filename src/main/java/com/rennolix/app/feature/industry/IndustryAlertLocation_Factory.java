/*
 * Builds IndustryAlertLocation objects from three injected providers: a Retrofit instance, a
 * TokenStore and an AmapLocationSource. The providers are captured once, by create or by the
 * constructor. Each get call pulls one value from each provider in that fixed order and hands all
 * three to newInstance, which calls the constructor directly.
 */
package com.rennolix.app.feature.industry;

import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.location.AmapLocationSource;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class IndustryAlertLocation_Factory implements Factory<IndustryAlertLocation> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<TokenStore> tokensProvider;

  private final Provider<AmapLocationSource> locationsProvider;

  public IndustryAlertLocation_Factory(Provider<Retrofit> retrofitProvider,
      Provider<TokenStore> tokensProvider, Provider<AmapLocationSource> locationsProvider) {
    this.retrofitProvider = retrofitProvider;
    this.tokensProvider = tokensProvider;
    this.locationsProvider = locationsProvider;
  }

  @Override
  public IndustryAlertLocation get() {
    // Each call constructs a new object. Whether the three arguments are shared between objects
    // depends on how their providers are bound.
    return newInstance(retrofitProvider.get(), tokensProvider.get(), locationsProvider.get());
  }

  public static IndustryAlertLocation_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<TokenStore> tokensProvider, Provider<AmapLocationSource> locationsProvider) {
    return new IndustryAlertLocation_Factory(retrofitProvider, tokensProvider, locationsProvider);
  }

  public static IndustryAlertLocation newInstance(Retrofit retrofit, TokenStore tokens,
      AmapLocationSource locations) {
    return new IndustryAlertLocation(retrofit, tokens, locations);
  }
}
