/*
 * Assembles AgentChatClient for Dagger from four providers: AgentChatApi, AgentAgUiApi,
 * TokenAuthenticator and AmapLocationSource. get() resolves each one and passes them to the static
 * provideAgentChatClient, which forwards them to NetworkModule.INSTANCE and null-checks the
 * result. The providers stay unresolved until get() is called, so building this factory creates
 * none of the dependencies.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.location.AmapLocationSource;
import com.rennolix.app.core.network.AgentAgUiApi;
import com.rennolix.app.core.network.AgentChatApi;
import com.rennolix.app.core.network.TokenAuthenticator;
import com.rennolix.app.feature.agent.AgentChatClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideAgentChatClientFactory implements Factory<AgentChatClient> {
  private final Provider<AgentChatApi> apiProvider;

  private final Provider<AgentAgUiApi> agUiApiProvider;

  private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

  private final Provider<AmapLocationSource> locationSourceProvider;

  public NetworkModule_ProvideAgentChatClientFactory(Provider<AgentChatApi> apiProvider,
      Provider<AgentAgUiApi> agUiApiProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider,
      Provider<AmapLocationSource> locationSourceProvider) {
    this.apiProvider = apiProvider;
    this.agUiApiProvider = agUiApiProvider;
    this.tokenAuthenticatorProvider = tokenAuthenticatorProvider;
    this.locationSourceProvider = locationSourceProvider;
  }

  @Override
  public AgentChatClient get() {
    // Arguments are evaluated left to right, so AgentChatApi is resolved first and the location
    // source last, and a failure in any provider stops construction before the module method runs.
    return provideAgentChatClient(apiProvider.get(), agUiApiProvider.get(), tokenAuthenticatorProvider.get(), locationSourceProvider.get());
  }

  public static NetworkModule_ProvideAgentChatClientFactory create(
      Provider<AgentChatApi> apiProvider, Provider<AgentAgUiApi> agUiApiProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider,
      Provider<AmapLocationSource> locationSourceProvider) {
    return new NetworkModule_ProvideAgentChatClientFactory(apiProvider, agUiApiProvider, tokenAuthenticatorProvider, locationSourceProvider);
  }

  public static AgentChatClient provideAgentChatClient(AgentChatApi api, AgentAgUiApi agUiApi,
      TokenAuthenticator tokenAuthenticator, AmapLocationSource locationSource) {
    // checkNotNullFromProvides throws NullPointerException if the module returns a null client.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAgentChatClient(api, agUiApi, tokenAuthenticator, locationSource));
  }
}
