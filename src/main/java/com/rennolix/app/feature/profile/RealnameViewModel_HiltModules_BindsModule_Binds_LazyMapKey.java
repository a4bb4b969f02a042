/*
 * Gives the fully qualified name string that the BindsModule entry uses as its lazy map key.
 */
package com.rennolix.app.feature.profile;

public final class RealnameViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =  "com.rennolix.app.feature.profile.RealnameViewModel";

  /**
   * A typed field that links the key string to the RealnameViewModel class.
   */
  @SuppressWarnings("unused")
  static RealnameViewModel keepFieldType;
}
