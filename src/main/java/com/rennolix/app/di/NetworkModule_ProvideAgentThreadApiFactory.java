/*
 * Exposes AgentThreadApi to Dagger: each get() resolves Retrofit from retrofitProvider and passes
 * it to NetworkModule.INSTANCE.provideAgentThreadApi through the static helper.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AgentThreadApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAgentThreadApiFactory implements Factory<AgentThreadApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAgentThreadApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AgentThreadApi get() {
    return provideAgentThreadApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAgentThreadApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAgentThreadApiFactory(retrofitProvider);
  }

  /**
   * Being static, it can make the module call with a Retrofit already in hand and no factory. The
   * result must be non-null, or NullPointerException is thrown.
   */
  public static AgentThreadApi provideAgentThreadApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAgentThreadApi(retrofit));
  }
}
