/*
 * Stores ActivityPlaceDetailViewModel's class name as a string map key; the unassigned typed field
 * ties that string to the class.
 */
package com.rennolix.app.feature.activities;

public final class ActivityPlaceDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityPlaceDetailViewModel";

  static ActivityPlaceDetailViewModel keepFieldType;
}
