/*
 * Hands the KeyModule's constant true flag to Dagger as a Boolean, through one shared factory that
 * keeps no state.
 */
package com.rennolix.app.feature.support;

import dagger.internal.Factory;

public final class SupportGuideViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SupportGuideViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized only on the first call, so this single instance is made lazily
    // and safely through class initialization.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SupportGuideViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SupportGuideViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SupportGuideViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
