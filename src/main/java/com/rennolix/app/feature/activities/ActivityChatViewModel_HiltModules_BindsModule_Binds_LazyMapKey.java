package com.rennolix.app.feature.activities;

/**
 * Holds the class name used as the lazy map key for the BindsModule binding.
 */
public final class ActivityChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ActivityChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityChatViewModel";
}
