/*
 * Holds two Dagger modules that register ListingDetailViewModel in maps keyed by its class.
 */
package com.rennolix.app.feature.market;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ListingDetailViewModel_HiltModules {
  private ListingDetailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ListingDetailViewModel.class)
    public abstract ViewModel binds(ListingDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ListingDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
