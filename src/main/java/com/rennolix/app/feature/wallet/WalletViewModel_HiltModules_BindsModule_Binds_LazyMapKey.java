/*
 * Gives the fully qualified name string that the BindsModule entry uses as its lazy map key.
 */
package com.rennolix.app.feature.wallet;

public final class WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =  "com.rennolix.app.feature.wallet.WalletViewModel";

  /**
   * A typed field that links the key string to the WalletViewModel class.
   */
  @SuppressWarnings("unused")
  static WalletViewModel keepFieldType;
}
