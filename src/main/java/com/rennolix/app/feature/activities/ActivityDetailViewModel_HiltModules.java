/*
 * Registers ActivityDetailViewModel with Hilt through two map entries under the same lazy class
 * key. BindsModule maps the view model to ViewModel, and KeyModule records a boolean marker for
 * it.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivityDetailViewModel_HiltModules {
  private ActivityDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivityDetailViewModel.class)
    public abstract ViewModel binds(ActivityDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivityDetailViewModel.class)
    public static boolean provide() {
      // A constant true is used because only the presence of the key carries meaning.
      return true;
    }
  }
}
