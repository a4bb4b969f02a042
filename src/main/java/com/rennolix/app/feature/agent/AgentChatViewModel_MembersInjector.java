/*
 * Sets AgentChatViewModel's confirmApi and attachmentApi fields after the object has been
 * constructed. injectMembers pulls one value from each stored provider and assigns it through the
 * two static helpers. AgentChatViewModel_Factory also calls these helpers directly with values it
 * has already resolved. The helpers write straight to the fields, so those fields must stay
 * accessible from this package.
 */
package com.rennolix.app.feature.agent;

import com.rennolix.app.core.network.AgentAttachmentApi;
import com.rennolix.app.core.network.AgentConfirmApi;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AgentChatViewModel_MembersInjector implements MembersInjector<AgentChatViewModel> {
  private final Provider<AgentConfirmApi> confirmApiProvider;

  private final Provider<AgentAttachmentApi> attachmentApiProvider;

  public AgentChatViewModel_MembersInjector(Provider<AgentConfirmApi> confirmApiProvider,
      Provider<AgentAttachmentApi> attachmentApiProvider) {
    this.confirmApiProvider = confirmApiProvider;
    this.attachmentApiProvider = attachmentApiProvider;
  }

  public static MembersInjector<AgentChatViewModel> create(
      Provider<AgentConfirmApi> confirmApiProvider,
      Provider<AgentAttachmentApi> attachmentApiProvider) {
    return new AgentChatViewModel_MembersInjector(confirmApiProvider, attachmentApiProvider);
  }

  @Override
  public void injectMembers(AgentChatViewModel instance) {
    // Each call asks the providers again, so injecting the same instance twice replaces both
    // fields with whatever the providers return at that moment.
    injectConfirmApi(instance, confirmApiProvider.get());
    injectAttachmentApi(instance, attachmentApiProvider.get());
  }

  // There is no null check here, so a null argument is simply stored in the field.
  public static void injectConfirmApi(AgentChatViewModel instance, AgentConfirmApi confirmApi) {
    instance.confirmApi = confirmApi;
  }

  public static void injectAttachmentApi(AgentChatViewModel instance,
      AgentAttachmentApi attachmentApi) {
    instance.attachmentApi = attachmentApi;
  }
}
