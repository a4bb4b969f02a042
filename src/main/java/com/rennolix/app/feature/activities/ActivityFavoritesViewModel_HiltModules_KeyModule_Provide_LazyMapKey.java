/*
 * Stores ActivityFavoritesViewModel's class name as a string key for the key-module entry; the
 * unassigned typed field ties it to that class.
 */
package com.rennolix.app.feature.activities;

public final class ActivityFavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityFavoritesViewModel";

  static ActivityFavoritesViewModel keepFieldType;
}
