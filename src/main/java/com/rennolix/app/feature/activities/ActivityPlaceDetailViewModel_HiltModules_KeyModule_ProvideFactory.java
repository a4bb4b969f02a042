/*
 * Supplies the constant Boolean that KeyModule.provide returns for ActivityPlaceDetailViewModel's
 * key entry, through one shared, stateless factory instance.
 */
package com.rennolix.app.feature.activities;

import dagger.internal.Factory;

public final class ActivityPlaceDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ActivityPlaceDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class loads on the first call here and creates the single instance then; later
    // calls return that same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActivityPlaceDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ActivityPlaceDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivityPlaceDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
