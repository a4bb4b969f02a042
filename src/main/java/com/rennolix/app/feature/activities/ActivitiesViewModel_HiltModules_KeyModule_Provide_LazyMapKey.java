/*
 * Holds the class name that stands as the lazy key for the KeyModule map entry.
 */
package com.rennolix.app.feature.activities;

public final class ActivitiesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ActivitiesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivitiesViewModel";
}
