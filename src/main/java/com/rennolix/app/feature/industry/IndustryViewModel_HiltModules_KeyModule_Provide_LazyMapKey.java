/*
 * Pairs the key module's lazy key string with a null field of the keyed type.
 */
package com.rennolix.app.feature.industry;

public final class IndustryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.industry.IndustryViewModel";

  static IndustryViewModel keepFieldType = null;
}
