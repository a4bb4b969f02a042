/*
 * Builds OrderListViewModel objects from a single provider of the order API. Each get call reads
 * that provider once and passes the value to newInstance. newInstance constructs a new view model
 * on each call.
 */
package com.rennolix.app.feature.order;

import com.rennolix.app.core.network.OrderApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderListViewModel_Factory implements Factory<OrderListViewModel> {
  private final Provider<OrderApi> orderApiProvider;

  public OrderListViewModel_Factory(Provider<OrderApi> orderApiProvider) {
    this.orderApiProvider = orderApiProvider;
  }

  @Override
  public OrderListViewModel get() {
    return newInstance(orderApiProvider.get());
  }

  public static OrderListViewModel_Factory create(Provider<OrderApi> orderApiProvider) {
    return new OrderListViewModel_Factory(orderApiProvider);
  }

  public static OrderListViewModel newInstance(OrderApi orderApi) {
    return new OrderListViewModel(orderApi);
  }
}
