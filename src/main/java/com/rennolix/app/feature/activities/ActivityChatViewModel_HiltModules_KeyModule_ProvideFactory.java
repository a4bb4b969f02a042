/*
 * Turns KeyModule's constant true into a Factory<Boolean>. With no state to hold, create() returns
 * one shared instance.
 */
package com.rennolix.app.feature.activities;

import dagger.internal.Factory;

public final class ActivityChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is boxed into a Boolean here.
    return provide();
  }

  public static ActivityChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActivityChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The shared instance is built when create() first touches this holder.
   */
  private static final class InstanceHolder {
    private static final ActivityChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivityChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
