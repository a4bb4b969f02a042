/*
 * Creates AgentHistoryViewModel for Dagger. On each get() it resolves an AgentThreadApi and a
 * TokenStore from its providers and passes them to the constructor through newInstance. Unlike the
 * chat factory, it does no field injection after construction, so the returned instance is
 * complete once the constructor finishes.
 */
package com.rennolix.app.feature.agent;

import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.network.AgentThreadApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AgentHistoryViewModel_Factory implements Factory<AgentHistoryViewModel> {
  private final Provider<AgentThreadApi> apiProvider;

  private final Provider<TokenStore> tokensProvider;

  public AgentHistoryViewModel_Factory(Provider<AgentThreadApi> apiProvider,
      Provider<TokenStore> tokensProvider) {
    this.apiProvider = apiProvider;
    this.tokensProvider = tokensProvider;
  }

  @Override
  public AgentHistoryViewModel get() {
    // A new view model is built on every call. The providers' scopes decide whether the two
    // arguments are shared between calls.
    return newInstance(apiProvider.get(), tokensProvider.get());
  }

  public static AgentHistoryViewModel_Factory create(Provider<AgentThreadApi> apiProvider,
      Provider<TokenStore> tokensProvider) {
    return new AgentHistoryViewModel_Factory(apiProvider, tokensProvider);
  }

  public static AgentHistoryViewModel newInstance(AgentThreadApi api, TokenStore tokens) {
    return new AgentHistoryViewModel(api, tokens);
  }
}
