/*
 * Holds the FeedbackViewModel key name for the KeyModule entry, matching the class's qualified
 * name.
 */
package com.rennolix.app.feature.profile;

public final class FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FeedbackViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.profile.FeedbackViewModel";
}
