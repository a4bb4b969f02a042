/*
 * Keeps the ProfileViewModel key name for the KeyModule entry, matching the class's qualified
 * name.
 */
package com.rennolix.app.feature.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.profile.ProfileViewModel";
}
