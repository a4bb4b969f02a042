/*
 * Keeps the class-map key for NotificationViewModel as a name string, which must change whenever
 * that class is renamed or moved.
 */
package com.rennolix.app.feature.notifications;

public final class NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.notifications.NotificationViewModel";
}
