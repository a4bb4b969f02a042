/*
 * Registers RealnameViewModel with Dagger under one lazy class key in two maps. One map holds the
 * view model itself as a ViewModel, the other holds a Boolean flag for the same key.
 */
package com.rennolix.app.feature.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RealnameViewModel_HiltModules {
  private RealnameViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body: Dagger uses the injected RealnameViewModel itself as the map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RealnameViewModel.class)
    public abstract ViewModel binds(RealnameViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so entries in this map differ only by their key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(RealnameViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
