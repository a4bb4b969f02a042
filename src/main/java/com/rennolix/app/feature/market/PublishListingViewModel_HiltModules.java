/*
 * Holds two Dagger modules that register PublishListingViewModel in maps keyed by its class.
 */
package com.rennolix.app.feature.market;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PublishListingViewModel_HiltModules {
  private PublishListingViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PublishListingViewModel.class)
    public abstract ViewModel binds(PublishListingViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PublishListingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
