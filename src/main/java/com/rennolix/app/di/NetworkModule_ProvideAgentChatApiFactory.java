/*
 * Exposes AgentChatApi to Dagger from an OkHttpClient provider: get() resolves the client and
 * passes it to NetworkModule.INSTANCE.provideAgentChatApi through the static helper.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AgentChatApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAgentChatApiFactory implements Factory<AgentChatApi> {
  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_ProvideAgentChatApiFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AgentChatApi get() {
    return provideAgentChatApi(clientProvider.get());
  }

  public static NetworkModule_ProvideAgentChatApiFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideAgentChatApiFactory(clientProvider);
  }

  public static AgentChatApi provideAgentChatApi(OkHttpClient client) {
    // A null from provideAgentChatApi becomes a NullPointerException here, before any consumer
    // receives it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAgentChatApi(client));
  }
}
