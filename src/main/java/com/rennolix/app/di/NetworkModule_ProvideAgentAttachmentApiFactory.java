/*
 * Exposes AgentAttachmentApi to Dagger: get() resolves Retrofit from retrofitProvider and passes
 * it to provideAgentAttachmentApi, which delegates to the module's INSTANCE.
 */
package com.rennolix.app.di;

import com.rennolix.app.core.network.AgentAttachmentApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAgentAttachmentApiFactory implements Factory<AgentAttachmentApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAgentAttachmentApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AgentAttachmentApi get() {
    return provideAgentAttachmentApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAgentAttachmentApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAgentAttachmentApiFactory(retrofitProvider);
  }

  public static AgentAttachmentApi provideAgentAttachmentApi(Retrofit retrofit) {
    // Wrapping the module call in checkNotNullFromProvides turns a null AgentAttachmentApi into an
    // immediate NullPointerException at provision time, before any consumer receives it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAgentAttachmentApi(retrofit));
  }
}
