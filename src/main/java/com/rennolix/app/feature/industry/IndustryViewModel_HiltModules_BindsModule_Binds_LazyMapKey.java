/*
 * Pairs the binds entry's lazy key string with a null field of the keyed type.
 */
package com.rennolix.app.feature.industry;

public final class IndustryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.industry.IndustryViewModel";

  static IndustryViewModel keepFieldType = null;
}
