/*
 * Stores ActivityRecordsViewModel's class name as a string map key; the unassigned typed field
 * ties it to that class.
 */
package com.rennolix.app.feature.activities;

public final class ActivityRecordsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityRecordsViewModel";

  static ActivityRecordsViewModel keepFieldType;
}
