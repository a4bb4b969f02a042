/*
 * Keeps HomeViewModel's fully qualified name as the string form of its BindsModule lazy class key.
 */
package com.rennolix.app.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.home.HomeViewModel";

  @SuppressWarnings("rawtypes")
  static HomeViewModel keepFieldType;
}
