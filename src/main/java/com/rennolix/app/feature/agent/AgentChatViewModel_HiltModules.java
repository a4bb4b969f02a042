/*
 * Declares the two Dagger modules that enter AgentChatViewModel into class-keyed maps. KeyModule
 * puts a true marker under the view model's class key, and BindsModule maps the same key to the
 * view model as a ViewModel. Because both use the same key, the two entries match up.
 */
package com.rennolix.app.feature.agent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register {@link AgentChatViewModel} in the ViewModel maps.
 */
public final class AgentChatViewModel_HiltModules {
  /**
   * The private constructor keeps this holder from being instantiated, so only its nested modules
   * are used.
   */
  private AgentChatViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AgentChatViewModel.class)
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
    @LazyClassKey(AgentChatViewModel.class)
    public abstract ViewModel binds(AgentChatViewModel viewModel);
  }
}
