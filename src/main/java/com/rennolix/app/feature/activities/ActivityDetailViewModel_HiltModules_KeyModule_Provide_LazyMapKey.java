package com.rennolix.app.feature.activities;

/**
 * Holds the class name used as the lazy key for the KeyModule entry.
 */
public final class ActivityDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ActivityDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityDetailViewModel";
}
