/*
 * Keeps the FriendPrivacyViewModel key name for the KeyModule entry; it must equal the class's
 * qualified name.
 */
package com.rennolix.app.feature.profile;

public final class FriendPrivacyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FriendPrivacyViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.profile.FriendPrivacyViewModel";
}
