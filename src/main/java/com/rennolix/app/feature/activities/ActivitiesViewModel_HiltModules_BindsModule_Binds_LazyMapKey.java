package com.rennolix.app.feature.activities;

/**
 * Holds the class name that stands as the lazy key for the BindsModule map entry.
 */
public final class ActivitiesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ActivitiesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivitiesViewModel";
}
