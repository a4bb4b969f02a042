/*
 * Hands the KeyModule's constant true flag to Dagger as a Boolean, through one shared factory that
 * keeps no state.
 */
package com.rennolix.app.feature.profile;

import dagger.internal.Factory;

public final class RealnameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RealnameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is only initialized on the first call, so the single instance is made lazily
    // and safely through class initialization.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RealnameViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RealnameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RealnameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
