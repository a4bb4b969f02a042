/*
 * Keeps the PersonalCenterViewModel key name for the KeyModule entry; it must equal the class's
 * qualified name.
 */
package com.rennolix.app.feature.profile;

public final class PersonalCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PersonalCenterViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.profile.PersonalCenterViewModel";
}
