/*
 * Stores ActivityPublicationViewModel's class name as a string map key; the unassigned typed field
 * ties that string to the class.
 */
package com.rennolix.app.feature.activities;

public final class ActivityPublicationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.activities.ActivityPublicationViewModel";

  static ActivityPublicationViewModel keepFieldType;
}
