/*
 * Stores ActivityPlaceDetailViewModel's class name as a string key for the key-module entry; the
 * unassigned typed field ties it to that class.
 */
package com.rennolix.app.feature.activities;

public final class ActivityPlaceDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityPlaceDetailViewModel";

  static ActivityPlaceDetailViewModel keepFieldType;
}
