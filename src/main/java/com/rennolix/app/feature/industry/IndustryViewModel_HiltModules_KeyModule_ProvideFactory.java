/*
 * Supplies IndustryViewModel's true key entry as a Factory. create returns one shared instance,
 * which the holder class builds on first use. get boxes the value from KeyModule.provide.
 */
package com.rennolix.app.feature.industry;

import dagger.internal.Factory;

public final class IndustryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static IndustryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return IndustryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final IndustryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new IndustryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
