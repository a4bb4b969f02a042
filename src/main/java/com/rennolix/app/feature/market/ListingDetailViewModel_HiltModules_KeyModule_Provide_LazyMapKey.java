/*
 * Pairs the key module's lazy key string with a null field of the keyed type,
 * ListingDetailViewModel.
 */
package com.rennolix.app.feature.market;

public final class ListingDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.market.ListingDetailViewModel";

  static ListingDetailViewModel keepFieldType = null;
}
