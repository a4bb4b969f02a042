/*
 * Exposes AgentConfirmApi to Dagger: get() resolves Retrofit from the held provider and passes it
 * to provideAgentConfirmApi, which calls NetworkModule.INSTANCE and null-checks what it returns.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AgentConfirmApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAgentConfirmApiFactory implements Factory<AgentConfirmApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAgentConfirmApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AgentConfirmApi get() {
    return provideAgentConfirmApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAgentConfirmApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAgentConfirmApiFactory(retrofitProvider);
  }

  public static AgentConfirmApi provideAgentConfirmApi(Retrofit retrofit) {
    // A null AgentConfirmApi from the module ends in a NullPointerException here instead of
    // reaching an injection site.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAgentConfirmApi(retrofit));
  }
}
