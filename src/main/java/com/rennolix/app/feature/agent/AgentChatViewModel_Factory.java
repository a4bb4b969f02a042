/*
 * Builds AgentChatViewModel instances for Dagger from eight stored providers. get() resolves six
 * of them and passes them to the constructor through newInstance, then resolves the other two and
 * assigns them as fields through AgentChatViewModel_MembersInjector. Because construction comes
 * first, code run from the constructor runs before confirmApi and attachmentApi are assigned.
 * create() only wraps the providers, and nothing is resolved until get() is called.
 */
package com.rennolix.app.feature.agent;

import androidx.lifecycle.SavedStateHandle;

import com.rennolix.app.core.data.AgentSessionPrefs;
import com.rennolix.app.core.network.AgentAttachmentApi;
import com.rennolix.app.core.network.AgentConfirmApi;
import com.rennolix.app.core.network.AgentThreadApi;
import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.core.network.MarketApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AgentChatViewModel_Factory implements Factory<AgentChatViewModel> {
  // Each provider is queried again on every get() call, so whether a dependency is shared or new
  // each time depends on how it is scoped where it is bound, not on this factory.
  private final Provider<MarketApi> marketApiProvider;

  private final Provider<AgentChatClient> agentChatProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<AgentThreadApi> agentThreadApiProvider;

  private final Provider<AgentSessionPrefs> sessionPrefsProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<AgentConfirmApi> confirmApiProvider;

  private final Provider<AgentAttachmentApi> attachmentApiProvider;

  public AgentChatViewModel_Factory(Provider<MarketApi> marketApiProvider,
      Provider<AgentChatClient> agentChatProvider, Provider<ApiService> apiProvider,
      Provider<AgentThreadApi> agentThreadApiProvider,
      Provider<AgentSessionPrefs> sessionPrefsProvider,
      Provider<SavedStateHandle> savedStateProvider, Provider<AgentConfirmApi> confirmApiProvider,
      Provider<AgentAttachmentApi> attachmentApiProvider) {
    this.marketApiProvider = marketApiProvider;
    this.agentChatProvider = agentChatProvider;
    this.apiProvider = apiProvider;
    this.agentThreadApiProvider = agentThreadApiProvider;
    this.sessionPrefsProvider = sessionPrefsProvider;
    this.savedStateProvider = savedStateProvider;
    this.confirmApiProvider = confirmApiProvider;
    this.attachmentApiProvider = attachmentApiProvider;
  }

  @Override
  public AgentChatViewModel get() {
    // The arguments are evaluated left to right, so these six dependencies are resolved in this
    // order, before the view model exists and before the two field dependencies below are
    // resolved.
    AgentChatViewModel instance = newInstance(marketApiProvider.get(), agentChatProvider.get(), apiProvider.get(), agentThreadApiProvider.get(), sessionPrefsProvider.get(), savedStateProvider.get());
    // Field injection has to follow construction because it needs the instance. The two calls set
    // different fields, so swapping them gives the same result. If either provider throws here,
    // the partly injected instance is never returned.
    AgentChatViewModel_MembersInjector.injectConfirmApi(instance, confirmApiProvider.get());
    AgentChatViewModel_MembersInjector.injectAttachmentApi(instance, attachmentApiProvider.get());
    return instance;
  }

  public static AgentChatViewModel_Factory create(Provider<MarketApi> marketApiProvider,
      Provider<AgentChatClient> agentChatProvider, Provider<ApiService> apiProvider,
      Provider<AgentThreadApi> agentThreadApiProvider,
      Provider<AgentSessionPrefs> sessionPrefsProvider,
      Provider<SavedStateHandle> savedStateProvider, Provider<AgentConfirmApi> confirmApiProvider,
      Provider<AgentAttachmentApi> attachmentApiProvider) {
    return new AgentChatViewModel_Factory(marketApiProvider, agentChatProvider, apiProvider, agentThreadApiProvider, sessionPrefsProvider, savedStateProvider, confirmApiProvider, attachmentApiProvider);
  }

  // This is a plain constructor call with no field injection, so an instance made here leaves
  // confirmApi and attachmentApi unset until the injector's static helpers are called on it.
  public static AgentChatViewModel newInstance(MarketApi marketApi, AgentChatClient agentChat,
      ApiService api, AgentThreadApi agentThreadApi, AgentSessionPrefs sessionPrefs,
      SavedStateHandle savedStateHandle) {
    return new AgentChatViewModel(marketApi, agentChat, api, agentThreadApi, sessionPrefs, savedStateHandle);
  }
}
