/*
 * Registers ActivityChatViewModel with Hilt through two map entries under one lazy class key.
 * BindsModule maps the view model to ViewModel, and KeyModule adds a boolean marker under that
 * key.
 */
package com.rennolix.app.feature.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivityChatViewModel_HiltModules {
  private ActivityChatViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivityChatViewModel.class)
    public abstract ViewModel binds(ActivityChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivityChatViewModel.class)
    public static boolean provide() {
      // The value is a constant true; the entry only records that the key is present.
      return true;
    }
  }
}
