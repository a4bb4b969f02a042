/*
 * Registers SupportGuideViewModel with Dagger under one lazy class key in two maps. One map holds
 * the view model as a ViewModel, the other holds a Boolean flag for the same key.
 */
package com.rennolix.app.feature.support;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SupportGuideViewModel_HiltModules {
  private SupportGuideViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body: Dagger uses the injected SupportGuideViewModel itself as the map
     * value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SupportGuideViewModel.class)
    public abstract ViewModel binds(SupportGuideViewModel vm);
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
    @LazyClassKey(SupportGuideViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
