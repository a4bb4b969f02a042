/*
 * Holds the OrderListViewModel key name for the KeyModule entry, matching the class's qualified
 * name.
 */
package com.rennolix.app.feature.order;

public final class OrderListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OrderListViewModel keepFieldType;

  public static String lazyClassKeyName = "com.rennolix.app.feature.order.OrderListViewModel";
}
