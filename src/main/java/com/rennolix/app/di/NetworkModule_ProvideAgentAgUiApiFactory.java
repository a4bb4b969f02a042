/*
 * Exposes AgentAgUiApi to Dagger from an OkHttpClient provider rather than a Retrofit one: get()
 * resolves the client and hands it to NetworkModule.INSTANCE.provideAgentAgUiApi.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AgentAgUiApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAgentAgUiApiFactory implements Factory<AgentAgUiApi> {
  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_ProvideAgentAgUiApiFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AgentAgUiApi get() {
    return provideAgentAgUiApi(clientProvider.get());
  }

  public static NetworkModule_ProvideAgentAgUiApiFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideAgentAgUiApiFactory(clientProvider);
  }

  public static AgentAgUiApi provideAgentAgUiApi(OkHttpClient client) {
    // Rejects a null return from the module method with a NullPointerException, so every injected
    // AgentAgUiApi reference is non-null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAgentAgUiApi(client));
  }
}
