/*
 * Declares the two Dagger modules that enter AgentHistoryViewModel into class-keyed maps.
 * KeyModule maps its class key to a true marker, and BindsModule maps the same key to the view
 * model exposed as a ViewModel, so the two entries line up.
 */
package com.rennolix.app.feature.agent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register {@link AgentHistoryViewModel} in the ViewModel maps.
 */
public final class AgentHistoryViewModel_HiltModules {
  /**
   * The private constructor prevents instances; only the nested modules are meant to be used.
   */
  private AgentHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AgentHistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AgentHistoryViewModel.class)
    public abstract ViewModel binds(AgentHistoryViewModel viewModel);
  }
}
