/*
 * Registers ActivityFavoritesViewModel with Hilt through two map entries that share one lazy class
 * key. BindsModule maps the view model to the ViewModel type, and KeyModule adds a boolean marker
 * under the same key.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivityFavoritesViewModel_HiltModules {
  private ActivityFavoritesViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivityFavoritesViewModel.class)
    public abstract ViewModel binds(ActivityFavoritesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivityFavoritesViewModel.class)
    public static boolean provide() {
      // The value is fixed at true, since the entry only marks that the key exists.
      return true;
    }
  }
}
