/*
 * Registers ActivityPublicationViewModel in two Dagger maps keyed lazily by its class. BindsModule
 * maps the key to its ViewModel binding, and KeyModule maps the same key to true.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivityPublicationViewModel_HiltModules {
  private ActivityPublicationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivityPublicationViewModel.class)
    public abstract ViewModel binds(ActivityPublicationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivityPublicationViewModel.class)
    public static boolean provide() {
      // The value is always true; only the presence of this class key in the map carries meaning.
      return true;
    }
  }
}
