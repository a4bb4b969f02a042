/*
 * Supplies the constant Boolean that KeyModule.provide returns for ActivityPublicationViewModel's
 * key entry, through one shared, stateless factory instance.
 */
package com.rennolix.app.feature.activities;

import dagger.internal.Factory;

public final class ActivityPublicationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ActivityPublicationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class loads on the first call here and creates the single instance then; later
    // calls return that same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActivityPublicationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ActivityPublicationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivityPublicationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
