/*
 * Supplies the Boolean marker that KeyModule registers for AgentHistoryViewModel, delegating to
 * KeyModule.provide(), which always returns true. Since the factory holds no state, create()
 * returns a single shared instance that the nested holder builds the first time it is read.
 */
package com.rennolix.app.feature.agent;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AgentHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true into a Boolean to satisfy Factory<Boolean>.
    return provide();
  }

  public static AgentHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentHistoryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AgentHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
