/*
 * Supplies the constant Boolean that KeyModule.provide returns for ActivityFavoritesViewModel's
 * key entry, through one shared, stateless factory instance.
 */
package com.rennolix.app.feature.activities;

import dagger.internal.Factory;

public final class ActivityFavoritesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ActivityFavoritesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class loads on the first call here and creates the one instance then, so every
    // caller gets the same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActivityFavoritesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ActivityFavoritesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivityFavoritesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
