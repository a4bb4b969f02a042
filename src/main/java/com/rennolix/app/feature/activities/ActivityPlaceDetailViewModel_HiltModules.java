/*
 * Registers ActivityPlaceDetailViewModel in two Dagger maps keyed lazily by its class. BindsModule
 * maps the key to its ViewModel binding, and KeyModule maps the same key to true.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivityPlaceDetailViewModel_HiltModules {
  private ActivityPlaceDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivityPlaceDetailViewModel.class)
    public abstract ViewModel binds(ActivityPlaceDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivityPlaceDetailViewModel.class)
    public static boolean provide() {
      // The value never varies; what the map records is that this class key is present.
      return true;
    }
  }
}
