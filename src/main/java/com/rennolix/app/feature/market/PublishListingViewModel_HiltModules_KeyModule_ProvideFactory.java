/*
 * Supplies PublishListingViewModel's true key entry as a Factory. create returns one shared
 * instance, which the nested holder class builds on first access. get boxes the value from
 * KeyModule.provide.
 */
package com.rennolix.app.feature.market;

import dagger.internal.Factory;

public final class PublishListingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PublishListingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PublishListingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PublishListingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PublishListingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
