/*
 * Pairs the binds entry's lazy key string with a null field of the keyed type.
 */
package com.rennolix.app.feature.market;

public final class MarketViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.market.MarketViewModel";

  static MarketViewModel keepFieldType = null;
}
