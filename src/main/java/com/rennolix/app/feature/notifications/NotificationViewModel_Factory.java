/*
 * Builds NotificationViewModel objects for dependency injection. The factory keeps a provider of
 * the notifications API. Each get call asks that provider for an API value and passes it to the
 * view model constructor through newInstance.
 */
package com.rennolix.app.feature.notifications;

import com.rennolix.app.core.network.NotificationsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationViewModel_Factory implements Factory<NotificationViewModel> {
  /**
   * Supplies the only constructor argument. It is read on every get call, not when the factory is
   * created.
   */
  private final Provider<NotificationsApi> notificationsApiProvider;

  public NotificationViewModel_Factory(Provider<NotificationsApi> notificationsApiProvider) {
    this.notificationsApiProvider = notificationsApiProvider;
  }

  @Override
  public NotificationViewModel get() {
    return newInstance(notificationsApiProvider.get());
  }

  public static NotificationViewModel_Factory create(
      Provider<NotificationsApi> notificationsApiProvider) {
    return new NotificationViewModel_Factory(notificationsApiProvider);
  }

  public static NotificationViewModel newInstance(NotificationsApi notificationsApi) {
    return new NotificationViewModel(notificationsApi);
  }
}
