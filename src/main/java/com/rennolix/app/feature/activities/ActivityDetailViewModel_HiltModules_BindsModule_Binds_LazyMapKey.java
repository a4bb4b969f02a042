package com.rennolix.app.feature.activities;

/**
 * Holds the class name used as the lazy key for the BindsModule entry.
 */
public final class ActivityDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ActivityDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityDetailViewModel";
}
