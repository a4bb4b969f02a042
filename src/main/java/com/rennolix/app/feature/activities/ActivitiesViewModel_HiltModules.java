/*
 * Registers ActivitiesViewModel with Hilt through two map entries under the same lazy class key.
 * BindsModule maps the view model itself to the ViewModel type, and KeyModule adds a boolean entry
 * under that key.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivitiesViewModel_HiltModules {
  private ActivitiesViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivitiesViewModel.class)
    public abstract ViewModel binds(ActivitiesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivitiesViewModel.class)
    public static boolean provide() {
      // Only the presence of the key matters, so the value is a constant true.
      return true;
    }
  }
}
