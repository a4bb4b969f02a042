/*
 * Gives the name string that the KeyModule's Boolean entry uses as its lazy map key.
 */
package com.rennolix.app.feature.support;

public final class SupportGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =  "com.rennolix.app.feature.support.SupportGuideViewModel";

  /**
   * A typed field that links the key string to the SupportGuideViewModel class.
   */
  @SuppressWarnings("unused")
  static SupportGuideViewModel keepFieldType;
}
