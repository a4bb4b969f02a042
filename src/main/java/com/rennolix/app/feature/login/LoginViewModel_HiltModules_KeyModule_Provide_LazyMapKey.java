/*
 * Pairs the key module's lazy key string with a null field of the keyed type.
 */
package com.rennolix.app.feature.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.login.LoginViewModel";

  static LoginViewModel keepFieldType = null;
}
