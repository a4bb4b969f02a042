/*
 * Pairs the binds entry's lazy key string with a null field of the keyed type,
 * PublishListingViewModel.
 */
package com.rennolix.app.feature.market;

public final class PublishListingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.market.PublishListingViewModel";

  static PublishListingViewModel keepFieldType = null;
}
