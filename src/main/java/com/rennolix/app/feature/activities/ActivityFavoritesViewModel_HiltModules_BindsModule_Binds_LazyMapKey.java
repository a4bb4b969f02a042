/*
 * Stores ActivityFavoritesViewModel's class name as a string map key; the unassigned typed field
 * ties it to that class.
 */
package com.rennolix.app.feature.activities;

public final class ActivityFavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityFavoritesViewModel";

  static ActivityFavoritesViewModel keepFieldType;
}
