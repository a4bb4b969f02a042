/*
 * Holds the OrderDetailViewModel key name for the KeyModule entry; it must equal the class's
 * qualified name.
 */
package com.rennolix.app.feature.order;

public final class OrderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OrderDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.order.OrderDetailViewModel";
}
