/*
 * Holds two Dagger modules that register IndustryViewModel in maps keyed by its class.
 */
package com.rennolix.app.feature.industry;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class IndustryViewModel_HiltModules {
  private IndustryViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(IndustryViewModel.class)
    public abstract ViewModel binds(IndustryViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(IndustryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
