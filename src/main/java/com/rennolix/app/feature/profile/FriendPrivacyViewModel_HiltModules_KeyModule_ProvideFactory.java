/*
 * Wraps FriendPrivacyViewModel's KeyModule flag as a Factory of Boolean. get boxes the true value
 * from KeyModule.provide, and create hands back one shared, stateless instance.
 */
package com.rennolix.app.feature.profile;

import dagger.internal.Factory;

public final class FriendPrivacyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FriendPrivacyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FriendPrivacyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the JVM creates INSTANCE on the first access, safely across threads.
   */
  private static final class InstanceHolder {
    private static final FriendPrivacyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FriendPrivacyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
