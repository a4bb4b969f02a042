/*
 * Declares the eight abstract component types of the app's Hilt graph, each implementing
 * GeneratedComponent plus the entry-point interfaces that the Hilt runtime or app code cast it to.
 * The builder entry points show the tree: SingletonC hands out the ActivityRetainedC and ServiceC
 * builders, ActivityRetainedC the ActivityC builder, ActivityC the FragmentC and ViewC builders,
 * and FragmentC the ViewWithFragmentC builder. Every component except SingletonC declares a nested
 * Builder type for its creation.
 */
package com.rennolix.app;

import com.rennolix.app.core.push.IndustryPushDependencies;
import com.rennolix.app.feature.chat.ChatGraphEntryPoint;
import com.rennolix.app.feature.chat.ImCallGraph;
import com.rennolix.app.feature.chat.OrderCallGraph;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component hierarchy that DaggerRennolixApp_HiltComponents_SingletonC implements: each
 * component declares the entry points the Hilt runtime and the app read from it.
 */
public final class RennolixApp_HiltComponents {
  /**
   * Never instantiated; the class only groups the nested component types.
   */
  private RennolixApp_HiltComponents() {
  }

  /**
   * Apart from Hilt's own entry points, the app's IndustryPushDependencies, ChatGraphEntryPoint,
   * ImCallGraph and OrderCallGraph are implemented here, so code holding the application-wide
   * component can cast it to any of them.
   */
  public abstract static class SingletonC implements SingletonComponent, GeneratedComponent,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      IndustryPushDependencies, ChatGraphEntryPoint, ImCallGraph, OrderCallGraph {
    /**
     * Called from Hilt_RennolixApp.hiltInternalInject, whose injected flag keeps it to one call.
     */
    public abstract void injectRennolixApp(RennolixApp rennolixApp);
  }

  /**
   * Sits between the application and each activity: it exposes the ActivityC builder and the
   * lifecycle entry point that the retained-component manager reads.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      GeneratedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Hilt_MainActivity casts its component to this type; the DefaultViewModelFactories and
   * HiltViewModelFactory entry points supply the activity's ViewModel factory.
   */
  public abstract static class ActivityC implements ActivityComponent, GeneratedComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint {
    /**
     * Reached from Hilt_MainActivity.inject, which its injected flag limits to one call per
     * activity instance.
     */
    public abstract void injectMainActivity(MainActivity mainActivity);

    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Exposes the ViewModel factories through HiltViewModelFactory.ViewModelFactoriesEntryPoint.
   */
  public abstract static class ViewModelC implements ViewModelComponent, GeneratedComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Fragment-level component; it exposes the fragment ViewModel factory entry point and the
   * ViewWithFragmentC builder.
   */
  public abstract static class FragmentC implements FragmentComponent, GeneratedComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint {
    interface Builder extends FragmentComponentBuilder {
    }
  }

  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * For views tied to a fragment; its builder is reached through FragmentC.
   */
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
