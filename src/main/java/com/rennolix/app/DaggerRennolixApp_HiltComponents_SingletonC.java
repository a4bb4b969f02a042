/*
 * Builds and wires the app's object graph as a tree of nested components. At the top is one
 * application-wide component; below it sits an activity-retained component, and from that come
 * activity, fragment, view and per-ViewModel components, plus a separate service component. Each
 * component keeps references to its ancestors, so a child can hand out any binding its parents
 * own. Objects are made by small SwitchingProvider classes that pick a construction path by an
 * integer id. Application-wide objects are wrapped so each is built once on first request, while
 * ViewModels are built fresh on every request. Callers must build the application component
 * through Builder with an ApplicationContextModule before anything else can be requested.
 */
package com.rennolix.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.rennolix.app.core.data.AgentSessionPrefs;
import com.rennolix.app.core.data.PrivacyStore;
import com.rennolix.app.core.data.ProfileStore;
import com.rennolix.app.core.data.SmsApi;
import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.location.AgentCityCache;
import com.rennolix.app.core.location.AmapLocationSource;
import com.rennolix.app.core.network.ActivitiesApi;
import com.rennolix.app.core.network.ActivityChatApi;
import com.rennolix.app.core.network.ActivityPublicationApi;
import com.rennolix.app.core.network.AgentAgUiApi;
import com.rennolix.app.core.network.AgentAttachmentApi;
import com.rennolix.app.core.network.AgentChatApi;
import com.rennolix.app.core.network.AgentConfirmApi;
import com.rennolix.app.core.network.AgentThreadApi;
import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.core.network.AppUpdateApi;
import com.rennolix.app.core.network.AuthInterceptor;
import com.rennolix.app.core.network.ChatSessionApi;
import com.rennolix.app.core.network.FeedbackApi;
import com.rennolix.app.core.network.HomeApi;
import com.rennolix.app.core.network.ImCallApi;
import com.rennolix.app.core.network.MarketApi;
import com.rennolix.app.core.network.NotificationsApi;
import com.rennolix.app.core.network.OrderApi;
import com.rennolix.app.core.network.PersonalCenterApi;
import com.rennolix.app.core.network.StorageApi;
import com.rennolix.app.core.network.TokenAuthenticator;
import com.rennolix.app.core.network.WalletApi;
import com.rennolix.app.di.DataStoreModule_ProvideDataStoreFactory;
import com.rennolix.app.di.NetworkModule_ProvideActivitiesApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideActivityChatApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideActivityPublicationApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideAgentAgUiApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideAgentAttachmentApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideAgentChatApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideAgentChatClientFactory;
import com.rennolix.app.di.NetworkModule_ProvideAgentChatOkHttpFactory;
import com.rennolix.app.di.NetworkModule_ProvideAgentConfirmApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideAgentThreadApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideApiServiceFactory;
import com.rennolix.app.di.NetworkModule_ProvideAppUpdateApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideAuthOkHttpFactory;
import com.rennolix.app.di.NetworkModule_ProvideAuthRetrofitFactory;
import com.rennolix.app.di.NetworkModule_ProvideChatSessionApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideFeedbackApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideFriendApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideHomeApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideImCallApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideMarketApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideNotificationsApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideOrderApiFactory;
import com.rennolix.app.di.NetworkModule_ProvidePersonalCenterApiFactory;
import com.rennolix.app.di.NetworkModule_ProvidePublicOkHttpFactory;
import com.rennolix.app.di.NetworkModule_ProvidePublicRetrofitFactory;
import com.rennolix.app.di.NetworkModule_ProvideSmsApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideStorageApiFactory;
import com.rennolix.app.di.NetworkModule_ProvideWalletApiFactory;
import com.rennolix.app.feature.activities.ActivitiesViewModel;
import com.rennolix.app.feature.activities.ActivitiesViewModel_HiltModules;
import com.rennolix.app.feature.activities.ActivitiesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.activities.ActivitiesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityChatViewModel;
import com.rennolix.app.feature.activities.ActivityChatViewModel_HiltModules;
import com.rennolix.app.feature.activities.ActivityChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityDetailViewModel;
import com.rennolix.app.feature.activities.ActivityDetailViewModel_HiltModules;
import com.rennolix.app.feature.activities.ActivityDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityFavoritesViewModel;
import com.rennolix.app.feature.activities.ActivityFavoritesViewModel_HiltModules;
import com.rennolix.app.feature.activities.ActivityFavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityFavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityPlaceDetailViewModel;
import com.rennolix.app.feature.activities.ActivityPlaceDetailViewModel_HiltModules;
import com.rennolix.app.feature.activities.ActivityPlaceDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityPlaceDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityPublicationViewModel;
import com.rennolix.app.feature.activities.ActivityPublicationViewModel_HiltModules;
import com.rennolix.app.feature.activities.ActivityPublicationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityPublicationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityRecordsViewModel;
import com.rennolix.app.feature.activities.ActivityRecordsViewModel_HiltModules;
import com.rennolix.app.feature.activities.ActivityRecordsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.activities.ActivityRecordsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.agent.AgentChatClient;
import com.rennolix.app.feature.agent.AgentChatViewModel;
import com.rennolix.app.feature.agent.AgentChatViewModel_Factory;
import com.rennolix.app.feature.agent.AgentChatViewModel_HiltModules;
import com.rennolix.app.feature.agent.AgentChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.agent.AgentChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.agent.AgentChatViewModel_MembersInjector;
import com.rennolix.app.feature.agent.AgentHistoryViewModel;
import com.rennolix.app.feature.agent.AgentHistoryViewModel_HiltModules;
import com.rennolix.app.feature.agent.AgentHistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.agent.AgentHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.friend.FriendApi;
import com.rennolix.app.feature.home.HomeViewModel;
import com.rennolix.app.feature.home.HomeViewModel_HiltModules;
import com.rennolix.app.feature.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.industry.IndustryAlertLocation;
import com.rennolix.app.feature.industry.IndustryBrowseMemory;
import com.rennolix.app.feature.industry.IndustryViewModel;
import com.rennolix.app.feature.industry.IndustryViewModel_HiltModules;
import com.rennolix.app.feature.industry.IndustryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.industry.IndustryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.login.LoginViewModel;
import com.rennolix.app.feature.login.LoginViewModel_HiltModules;
import com.rennolix.app.feature.login.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.login.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.market.ListingDetailViewModel;
import com.rennolix.app.feature.market.ListingDetailViewModel_HiltModules;
import com.rennolix.app.feature.market.ListingDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.market.ListingDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.market.MarketViewModel;
import com.rennolix.app.feature.market.MarketViewModel_HiltModules;
import com.rennolix.app.feature.market.MarketViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.market.MarketViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.market.PublishListingViewModel;
import com.rennolix.app.feature.market.PublishListingViewModel_HiltModules;
import com.rennolix.app.feature.market.PublishListingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.market.PublishListingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.notifications.NotificationViewModel;
import com.rennolix.app.feature.notifications.NotificationViewModel_HiltModules;
import com.rennolix.app.feature.notifications.NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.notifications.NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.order.OrderDetailViewModel;
import com.rennolix.app.feature.order.OrderDetailViewModel_HiltModules;
import com.rennolix.app.feature.order.OrderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.order.OrderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.order.OrderListViewModel;
import com.rennolix.app.feature.order.OrderListViewModel_HiltModules;
import com.rennolix.app.feature.order.OrderListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.order.OrderListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.profile.FeedbackViewModel;
import com.rennolix.app.feature.profile.FeedbackViewModel_HiltModules;
import com.rennolix.app.feature.profile.FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.profile.FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.profile.FriendPrivacyViewModel;
import com.rennolix.app.feature.profile.FriendPrivacyViewModel_HiltModules;
import com.rennolix.app.feature.profile.FriendPrivacyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.profile.FriendPrivacyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.profile.PersonalCenterViewModel;
import com.rennolix.app.feature.profile.PersonalCenterViewModel_HiltModules;
import com.rennolix.app.feature.profile.PersonalCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.profile.PersonalCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.profile.ProfileViewModel;
import com.rennolix.app.feature.profile.ProfileViewModel_HiltModules;
import com.rennolix.app.feature.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.profile.RealnameViewModel;
import com.rennolix.app.feature.profile.RealnameViewModel_HiltModules;
import com.rennolix.app.feature.profile.RealnameViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.profile.RealnameViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.support.SupportGuideRepository;
import com.rennolix.app.feature.support.SupportGuideViewModel;
import com.rennolix.app.feature.support.SupportGuideViewModel_HiltModules;
import com.rennolix.app.feature.support.SupportGuideViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.support.SupportGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.rennolix.app.feature.wallet.WalletViewModel;
import com.rennolix.app.feature.wallet.WalletViewModel_HiltModules;
import com.rennolix.app.feature.wallet.WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.rennolix.app.feature.wallet.WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The outer class only exposes builder(). Its private constructor blocks instances, and every
 * component and builder below is a private nested type, reachable only from builder() and the
 * builders each component hands out. The unchecked and rawtypes suppressions cover the (T) casts
 * in the switch providers and the raw Provider casts used when filling the ViewModel map.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerRennolixApp_HiltComponents_SingletonC {
  private DaggerRennolixApp_HiltComponents_SingletonC() {
  }

  // Each call returns a new, empty Builder, and builders share nothing. Two builds therefore give
  // two separate object graphs, each with its own set of singletons.
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * This is the one required input. It stays null until applicationContextModule() is called,
     * and build() refuses to proceed while it is null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module fails here at once through checkNotNull, instead of surfacing later when the
      // application context is first needed by the DataStore, location source, support repository
      // or ProfileViewModel.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Produces the application-wide component. If the module was never set,
     * checkBuilderRequirement throws before anything is constructed. Each call creates a new
     * SingletonCImpl, so calling build() twice on the same Builder yields two independent graphs
     * whose cached singletons are not shared.
     */
    public RennolixApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Collects the View for a component scoped to a view inside a fragment. The four ancestor
  // components come from the FragmentCImpl that creates this builder and are passed through
  // unchanged, so the new component can reach the bindings of every level above it.
  private static final class ViewWithFragmentCBuilder implements RennolixApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * This is the only field set after construction. The view() setter rejects null, and build()
     * fails while the field is still unset.
     */
    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Each build() creates a new ViewWithFragmentCImpl. The builder is not cleared afterwards, so
     * a second build() reuses the last view given unless view() is called again, and it still
     * returns a separate component.
     */
    @Override
    public RennolixApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Follows the same pattern as the fragment-view builder but has no fragment parent.
  // ActivityCImpl.viewComponentBuilder creates it, and it attaches a View component directly under
  // the activity component.
  private static final class ViewCBuilder implements RennolixApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public RennolixApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Builds one ViewModelCImpl per request. Both the SavedStateHandle and the ViewModelLifecycle
  // must be supplied before build(). The handle given here is the one that ViewModels taking a
  // SavedStateHandle receive, which ties each ViewModel to its own saved state.
  private static final class ViewModelCBuilder implements RennolixApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public RennolixApp_HiltComponents.ViewModelC build() {
      // The two checks run in order, so when neither value was set, the error reports
      // SavedStateHandle first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Builds the service-scoped component. Its only parent is the application component, so code
  // running inside a service cannot reach activity, retained or ViewModel bindings through it.
  private static final class ServiceCBuilder implements RennolixApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public RennolixApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Keeps references to its four ancestors but defines no bindings of its own. Anything requested
  // through it resolves to a parent's provider.
  private static final class ViewWithFragmentCImpl extends RennolixApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // ActivityCImpl.fragmentComponentBuilder creates this builder. It requires the Fragment and
  // yields a FragmentCImpl attached to the same activity and retained components as the activity
  // that made it.
  private static final class FragmentCBuilder implements RennolixApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public RennolixApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // A short-lived component made for each ViewModel request. It holds the SavedStateHandle of that
  // one ViewModel and one provider per ViewModel class. getHiltViewModelMap exposes those
  // providers keyed by class, so the factory can pick out the one being asked for.
  private static final class ViewModelCImpl extends RennolixApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * SwitchingProvider cases 0, 5, 7, 13, 15 and 17 read this field directly. Those six
     * ViewModels therefore get the handle given to this component, never one belonging to another
     * ViewModel.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of these 25 provider fields is wrapped in DoubleCheck. Each get() therefore runs a
     * constructor and returns a new ViewModel instance, while the API clients and stores passed in
     * are still the shared application singletons.
     */
    private Provider<ActivitiesViewModel> activitiesViewModelProvider;

    private Provider<ActivityChatViewModel> activityChatViewModelProvider;

    private Provider<ActivityDetailViewModel> activityDetailViewModelProvider;

    private Provider<ActivityFavoritesViewModel> activityFavoritesViewModelProvider;

    private Provider<ActivityPlaceDetailViewModel> activityPlaceDetailViewModelProvider;

    private Provider<ActivityPublicationViewModel> activityPublicationViewModelProvider;

    private Provider<ActivityRecordsViewModel> activityRecordsViewModelProvider;

    private Provider<AgentChatViewModel> agentChatViewModelProvider;

    private Provider<AgentHistoryViewModel> agentHistoryViewModelProvider;

    private Provider<FeedbackViewModel> feedbackViewModelProvider;

    private Provider<FriendPrivacyViewModel> friendPrivacyViewModelProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<IndustryViewModel> industryViewModelProvider;

    private Provider<ListingDetailViewModel> listingDetailViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MarketViewModel> marketViewModelProvider;

    private Provider<NotificationViewModel> notificationViewModelProvider;

    private Provider<OrderDetailViewModel> orderDetailViewModelProvider;

    private Provider<OrderListViewModel> orderListViewModelProvider;

    private Provider<PersonalCenterViewModel> personalCenterViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<PublishListingViewModel> publishListingViewModelProvider;

    private Provider<RealnameViewModel> realnameViewModelProvider;

    private Provider<SupportGuideViewModel> supportGuideViewModelProvider;

    private Provider<WalletViewModel> walletViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // initialize runs last in the constructor, after savedStateHandle is stored. By then the
      // self-reference field already holds this, because field initializers run before the
      // constructor body, so each SwitchingProvider gets a non-null viewModelCImpl.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Assigns one SwitchingProvider per ViewModel class. The integer passed is the case label
     * inside SwitchingProvider.get, so ids 0 to 24 must stay in step with the switch. For example,
     * id 14 reaches case 14, which builds LoginViewModel from SmsApi and TokenStore. Providers
     * only read fields when get() runs, so the order of these assignments does not matter.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.activitiesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.activityChatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.activityDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.activityFavoritesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.activityPlaceDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.activityPublicationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.activityRecordsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.agentChatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.agentHistoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.feedbackViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.friendPrivacyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.industryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.listingDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.marketViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.notificationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.orderDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.orderListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.personalCenterViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.publishListingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.realnameViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.supportGuideViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.walletViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    /**
     * Builds a new map on every call, holding 25 entries keyed by the class-name strings from the
     * BindsModule LazyMapKey holders. LazyClassKeyMap lets a caller look up by Class while the
     * keys are kept as names. The values are the existing provider fields cast to
     * javax.inject.Provider<ViewModel>, so each call's map holds the same provider objects.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(25).put(ActivitiesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activitiesViewModelProvider)).put(ActivityChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activityChatViewModelProvider)).put(ActivityDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activityDetailViewModelProvider)).put(ActivityFavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activityFavoritesViewModelProvider)).put(ActivityPlaceDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activityPlaceDetailViewModelProvider)).put(ActivityPublicationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activityPublicationViewModelProvider)).put(ActivityRecordsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activityRecordsViewModelProvider)).put(AgentChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) agentChatViewModelProvider)).put(AgentHistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) agentHistoryViewModelProvider)).put(FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedbackViewModelProvider)).put(FriendPrivacyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) friendPrivacyViewModelProvider)).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) homeViewModelProvider)).put(IndustryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) industryViewModelProvider)).put(ListingDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) listingDetailViewModelProvider)).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) loginViewModelProvider)).put(MarketViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) marketViewModelProvider)).put(NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) notificationViewModelProvider)).put(OrderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) orderDetailViewModelProvider)).put(OrderListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) orderListViewModelProvider)).put(PersonalCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) personalCenterViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileViewModelProvider)).put(PublishListingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) publishListingViewModelProvider)).put(RealnameViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) realnameViewModelProvider)).put(SupportGuideViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) supportGuideViewModelProvider)).put(WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) walletViewModelProvider)).build());
    }

    /**
     * Returns an immutable empty map, so no ViewModel class here is created through an assisted
     * factory. Every ViewModel comes from the plain provider map above.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * Turns an id into the constructor call for one ViewModel class. At get() time it pulls
     * application-wide dependencies from singletonCImpl and the per-request handle from
     * viewModelCImpl. Because every dependency goes through a cached singleton provider,
     * ViewModels made from different ViewModelCImpl instances share the same API clients and
     * stores.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * This value is fixed at construction. Any value outside 0 to 24 falls to the default
       * branch, which throws an AssertionError carrying the id.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.rennolix.app.feature.activities.ActivitiesViewModel 
          return (T) new ActivitiesViewModel(singletonCImpl.provideActivitiesApiProvider.get(), singletonCImpl.amapLocationSourceProvider.get(), viewModelCImpl.savedStateHandle);

          case 1: // com.rennolix.app.feature.activities.ActivityChatViewModel 
          return (T) new ActivityChatViewModel(singletonCImpl.provideActivityChatApiProvider.get(), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideFriendApiProvider.get());

          case 2: // com.rennolix.app.feature.activities.ActivityDetailViewModel 
          return (T) new ActivityDetailViewModel(singletonCImpl.provideActivitiesApiProvider.get());

          case 3: // com.rennolix.app.feature.activities.ActivityFavoritesViewModel 
          // ActivityFavoritesViewModel receives the raw DataStore that also backs TokenStore,
          // PrivacyStore and the other stores, alongside TokenStore itself. Writes it makes
          // directly therefore land in the same preference store those classes read.
          return (T) new ActivityFavoritesViewModel(singletonCImpl.provideDataStoreProvider.get(), singletonCImpl.tokenStoreProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          case 4: // com.rennolix.app.feature.activities.ActivityPlaceDetailViewModel 
          return (T) new ActivityPlaceDetailViewModel(singletonCImpl.provideActivityPublicationApiProvider.get());

          case 5: // com.rennolix.app.feature.activities.ActivityPublicationViewModel 
          return (T) new ActivityPublicationViewModel(singletonCImpl.provideActivityPublicationApiProvider.get(), singletonCImpl.provideActivitiesApiProvider.get(), viewModelCImpl.savedStateHandle);

          case 6: // com.rennolix.app.feature.activities.ActivityRecordsViewModel 
          return (T) new ActivityRecordsViewModel(singletonCImpl.provideActivityPublicationApiProvider.get());

          case 7: // com.rennolix.app.feature.agent.AgentChatViewModel 
          // AgentChatViewModel is the only ViewModel built in two steps. First, the factory's
          // newInstance passes the six constructor arguments, including the per-request
          // SavedStateHandle. Then injectAgentChatViewModel sets two more fields on the finished
          // object before it is returned.
          return (T) viewModelCImpl.injectAgentChatViewModel(AgentChatViewModel_Factory.newInstance(singletonCImpl.provideMarketApiProvider.get(), singletonCImpl.provideAgentChatClientProvider.get(), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideAgentThreadApiProvider.get(), singletonCImpl.agentSessionPrefsProvider.get(), viewModelCImpl.savedStateHandle));

          case 8: // com.rennolix.app.feature.agent.AgentHistoryViewModel 
          return (T) new AgentHistoryViewModel(singletonCImpl.provideAgentThreadApiProvider.get(), singletonCImpl.tokenStoreProvider.get());

          case 9: // com.rennolix.app.feature.profile.FeedbackViewModel 
          return (T) new FeedbackViewModel(singletonCImpl.provideFeedbackApiProvider.get());

          case 10: // com.rennolix.app.feature.profile.FriendPrivacyViewModel 
          return (T) new FriendPrivacyViewModel(singletonCImpl.provideFriendApiProvider.get());

          case 11: // com.rennolix.app.feature.home.HomeViewModel 
          // HomeViewModel receives the authenticated Retrofit itself, next to typed APIs already
          // built from that same Retrofit. Any service it creates from it therefore goes through
          // the same OkHttp client, with the same AuthInterceptor and TokenAuthenticator.
          return (T) new HomeViewModel(singletonCImpl.tokenStoreProvider.get(), singletonCImpl.provideActivitiesApiProvider.get(), singletonCImpl.provideHomeApiProvider.get(), singletonCImpl.provideNotificationsApiProvider.get(), singletonCImpl.amapLocationSourceProvider.get(), singletonCImpl.provideAuthRetrofitProvider.get());

          case 12: // com.rennolix.app.feature.industry.IndustryViewModel 
          return (T) new IndustryViewModel(singletonCImpl.provideAuthRetrofitProvider.get(), singletonCImpl.industryAlertLocationProvider.get(), singletonCImpl.industryBrowseMemoryProvider.get());

          case 13: // com.rennolix.app.feature.market.ListingDetailViewModel 
          return (T) new ListingDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideMarketApiProvider.get(), singletonCImpl.provideOrderApiProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          case 14: // com.rennolix.app.feature.login.LoginViewModel 
          // SmsApi is built on the public Retrofit (singleton case 7). That Retrofit's client
          // takes no arguments from this graph, so AuthInterceptor and TokenAuthenticator are
          // never handed to the client behind the calls LoginViewModel makes through it.
          return (T) new LoginViewModel(singletonCImpl.provideSmsApiProvider.get(), singletonCImpl.tokenStoreProvider.get());

          case 15: // com.rennolix.app.feature.market.MarketViewModel 
          return (T) new MarketViewModel(singletonCImpl.provideMarketApiProvider.get(), viewModelCImpl.savedStateHandle);

          case 16: // com.rennolix.app.feature.notifications.NotificationViewModel 
          return (T) new NotificationViewModel(singletonCImpl.provideNotificationsApiProvider.get());

          case 17: // com.rennolix.app.feature.order.OrderDetailViewModel 
          return (T) new OrderDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideOrderApiProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          case 18: // com.rennolix.app.feature.order.OrderListViewModel 
          return (T) new OrderListViewModel(singletonCImpl.provideOrderApiProvider.get());

          case 19: // com.rennolix.app.feature.profile.PersonalCenterViewModel 
          return (T) new PersonalCenterViewModel(singletonCImpl.providePersonalCenterApiProvider.get(), singletonCImpl.provideFeedbackApiProvider.get());

          case 20: // com.rennolix.app.feature.profile.ProfileViewModel 
          // The Context comes straight from the module on every call rather than from a cached
          // provider. It is the application context, so ProfileViewModel never holds an activity.
          return (T) new ProfileViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideFriendApiProvider.get(), singletonCImpl.tokenStoreProvider.get(), singletonCImpl.profileStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // com.rennolix.app.feature.market.PublishListingViewModel 
          return (T) new PublishListingViewModel(singletonCImpl.provideMarketApiProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          case 22: // com.rennolix.app.feature.profile.RealnameViewModel 
          return (T) new RealnameViewModel(singletonCImpl.provideApiServiceProvider.get());

          case 23: // com.rennolix.app.feature.support.SupportGuideViewModel 
          return (T) new SupportGuideViewModel(singletonCImpl.supportGuideRepositoryProvider.get());

          case 24: // com.rennolix.app.feature.wallet.WalletViewModel 
          return (T) new WalletViewModel(singletonCImpl.provideWalletApiProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          // Reached only if a provider was created with an id that has no case. The ids assigned
          // in initialize are 0 to 24, each matching a case above.
          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Field injection runs after the constructor returns, so code that runs while
     * AgentChatViewModel is being constructed sees these two fields unset. Both values are
     * application-wide singletons, so every AgentChatViewModel receives the same confirm and
     * attachment API objects.
     */
    private AgentChatViewModel injectAgentChatViewModel(AgentChatViewModel instance) {
      AgentChatViewModel_MembersInjector.injectConfirmApi(instance, singletonCImpl.provideAgentConfirmApiProvider.get());
      AgentChatViewModel_MembersInjector.injectAttachmentApi(instance, singletonCImpl.provideAgentAttachmentApiProvider.get());
      return instance;
    }
  }

  // Component for one activity. It injects MainActivity and supplies the ViewModel factory and the
  // child fragment and view builders. Every object it hands out is tied to the same
  // ActivityRetainedCImpl, so ViewModels reached from this activity or its fragments share that
  // retained parent.
  private static final class ActivityCImpl extends RennolixApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Delegates to injectMainActivity2, which sets the injected fields on an activity that already
     * exists. Those fields are empty until this call is made.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Gives the default ViewModel factory the set of known ViewModel keys together with a fresh
     * ViewModelCBuilder. The builder is what lets the factory create a ViewModel component
     * carrying that ViewModel's SavedStateHandle. The keys come from getViewModelKeys, so a class
     * missing there is not handled by this path.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Lists the same 25 ViewModel classes as ViewModelCImpl.getHiltViewModelMap. Keys are the
     * KeyModule LazyMapKey names and values come from each KeyModule.provide(). Adding a ViewModel
     * means updating this map and the provider map in step, or the two lists stop matching.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(25).put(ActivitiesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivitiesViewModel_HiltModules.KeyModule.provide()).put(ActivityChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivityChatViewModel_HiltModules.KeyModule.provide()).put(ActivityDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivityDetailViewModel_HiltModules.KeyModule.provide()).put(ActivityFavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivityFavoritesViewModel_HiltModules.KeyModule.provide()).put(ActivityPlaceDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivityPlaceDetailViewModel_HiltModules.KeyModule.provide()).put(ActivityPublicationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivityPublicationViewModel_HiltModules.KeyModule.provide()).put(ActivityRecordsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivityRecordsViewModel_HiltModules.KeyModule.provide()).put(AgentChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AgentChatViewModel_HiltModules.KeyModule.provide()).put(AgentHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AgentHistoryViewModel_HiltModules.KeyModule.provide()).put(FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedbackViewModel_HiltModules.KeyModule.provide()).put(FriendPrivacyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FriendPrivacyViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(IndustryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, IndustryViewModel_HiltModules.KeyModule.provide()).put(ListingDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ListingDetailViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(MarketViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MarketViewModel_HiltModules.KeyModule.provide()).put(NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationViewModel_HiltModules.KeyModule.provide()).put(OrderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OrderDetailViewModel_HiltModules.KeyModule.provide()).put(OrderListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OrderListViewModel_HiltModules.KeyModule.provide()).put(PersonalCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PersonalCenterViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(PublishListingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PublishListingViewModel_HiltModules.KeyModule.provide()).put(RealnameViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RealnameViewModel_HiltModules.KeyModule.provide()).put(SupportGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SupportGuideViewModel_HiltModules.KeyModule.provide()).put(WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WalletViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Returns a new builder on every call. It is bound to the same retained component as the
     * builder inside getHiltInternalFactoryFactory, so both produce ViewModel components with the
     * same parents.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes this activity component as the parent, so fragments built here, and the views
      // inside them, can reach the activity's bindings and its retained component.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * TokenStore and PrivacyStore are injected as finished objects. AppUpdateApi is wrapped in
     * DoubleCheck.lazy, so the public Retrofit service is not built until the activity first calls
     * get() on the Lazy. Because the wrapped provider is already a singleton, every get() returns
     * the one shared instance.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectTokenStore(instance, singletonCImpl.tokenStoreProvider.get());
      MainActivity_MembersInjector.injectPrivacyStore(instance, singletonCImpl.privacyStoreProvider.get());
      MainActivity_MembersInjector.injectAppUpdateApi(instance, DoubleCheck.lazy(singletonCImpl.provideAppUpdateApiProvider));
      return instance;
    }
  }

  // Fragment component. It keeps its three ancestors so that views inside the fragment can be
  // given a component that reaches all four levels.
  private static final class FragmentCImpl extends RennolixApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Fragments reuse the activity's factory path. A ViewModel requested from a fragment is looked
     * up in the same key map and built through a ViewModelCBuilder on the same retained component
     * as one requested by the activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // View component placed directly under the activity. It adds no bindings and only keeps
  // references to its three ancestors.
  private static final class ViewCImpl extends RennolixApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Sits between the application and the activity components and is created by
  // ActivityRetainedCBuilder. Its only binding of its own is the ActivityRetainedLifecycle. Every
  // ActivityCBuilder it hands out points back at this instance, so activity and ViewModel
  // components made from it share that lifecycle.
  private static final class ActivityRetainedCImpl extends RennolixApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // The lifecycle provider is wrapped in DoubleCheck. The first getActivityRetainedLifecycle
      // call creates the lifecycle, and later calls return that same object for as long as this
      // component exists.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a new builder, but all of them carry this retained component. Activities
      // built from them therefore share the same ActivityRetainedLifecycle and the same ViewModel
      // parent.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Has exactly one valid id, 0, which builds the ActivityRetainedLifecycle. Any other id throws
     * an AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Requires the SavedStateHandleHolder of the activity before build().
  private static final class ActivityRetainedCBuilder implements RennolixApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public RennolixApp_HiltComponents.ActivityRetainedC build() {
      // Each build() makes a new ActivityRetainedCImpl, and with it a separate
      // ActivityRetainedLifecycle. It does not reuse one built earlier from the same holder.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Created by ActivityRetainedCImpl. It requires the Activity and attaches the resulting
  // ActivityCImpl to the retained component that made this builder.
  private static final class ActivityCBuilder implements RennolixApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public RennolixApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Service component with no bindings of its own. Its only parent is the application component,
  // and it keeps nothing else.
  private static final class ServiceCImpl extends RennolixApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  // Application-wide component. It owns the ApplicationContextModule and one provider field per
  // shared object. Every provider is wrapped with DoubleCheck.provider, so each object is built at
  // most once per SingletonCImpl, on its first get(), then reused by all child components. Nothing
  // is built in the constructor; each object is created the first time an entry method, child
  // component or ViewModel asks for it.
  private static final class SingletonCImpl extends RennolixApp_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Three OkHttpClient bindings exist, told apart only by provider and id. The public client
     * (case 2) is built with no inputs from this graph. The authenticated client (case 1) is
     * derived from the public one, while the agent chat client (case 25) is built only from the
     * interceptor and authenticator.
     */
    private Provider<OkHttpClient> providePublicOkHttpProvider;

    /**
     * A single DataStore<Preferences> instance backs TokenStore, PrivacyStore, AgentCityCache,
     * AgentSessionPrefs, ProfileStore and IndustryBrowseMemory. It is also handed directly to
     * ActivityFavoritesViewModel, so all of these read and write the same preference store.
     */
    private Provider<DataStore<Preferences>> provideDataStoreProvider;

    /**
     * TokenStore is shared by AuthInterceptor, TokenAuthenticator, MainActivity,
     * IndustryAlertLocation, IndustryBrowseMemory and several ViewModels. A token written through
     * any one of them is what the others read.
     */
    private Provider<TokenStore> tokenStoreProvider;

    private Provider<AuthInterceptor> authInterceptorProvider;

    private Provider<Retrofit> providePublicRetrofitProvider;

    private Provider<TokenAuthenticator> tokenAuthenticatorProvider;

    private Provider<OkHttpClient> provideAuthOkHttpProvider;

    /**
     * The authenticated Retrofit feeds every typed API except SmsApi, AppUpdateApi, AgentChatApi
     * and AgentAgUiApi. It is also handed out as is by retrofit() and to HomeViewModel,
     * IndustryViewModel and IndustryAlertLocation.
     */
    private Provider<Retrofit> provideAuthRetrofitProvider;

    private Provider<FriendApi> provideFriendApiProvider;

    private Provider<ApiService> provideApiServiceProvider;

    private Provider<ChatSessionApi> provideChatSessionApiProvider;

    private Provider<ImCallApi> provideImCallApiProvider;

    private Provider<StorageApi> provideStorageApiProvider;

    private Provider<OrderApi> provideOrderApiProvider;

    private Provider<PrivacyStore> privacyStoreProvider;

    private Provider<AppUpdateApi> provideAppUpdateApiProvider;

    private Provider<ActivitiesApi> provideActivitiesApiProvider;

    private Provider<AgentCityCache> agentCityCacheProvider;

    /**
     * The location source is shared by ActivitiesViewModel, HomeViewModel, AgentChatClient and
     * IndustryAlertLocation, so all four receive one instance built from the privacy store and the
     * city cache.
     */
    private Provider<AmapLocationSource> amapLocationSourceProvider;

    private Provider<ActivityChatApi> provideActivityChatApiProvider;

    private Provider<ActivityPublicationApi> provideActivityPublicationApiProvider;

    private Provider<MarketApi> provideMarketApiProvider;

    private Provider<OkHttpClient> provideAgentChatOkHttpProvider;

    private Provider<AgentChatApi> provideAgentChatApiProvider;

    private Provider<AgentAgUiApi> provideAgentAgUiApiProvider;

    private Provider<AgentChatClient> provideAgentChatClientProvider;

    private Provider<AgentThreadApi> provideAgentThreadApiProvider;

    private Provider<AgentSessionPrefs> agentSessionPrefsProvider;

    private Provider<AgentConfirmApi> provideAgentConfirmApiProvider;

    private Provider<AgentAttachmentApi> provideAgentAttachmentApiProvider;

    private Provider<FeedbackApi> provideFeedbackApiProvider;

    private Provider<HomeApi> provideHomeApiProvider;

    private Provider<NotificationsApi> provideNotificationsApiProvider;

    private Provider<IndustryAlertLocation> industryAlertLocationProvider;

    private Provider<IndustryBrowseMemory> industryBrowseMemoryProvider;

    private Provider<PersonalCenterApi> providePersonalCenterApiProvider;

    private Provider<ProfileStore> profileStoreProvider;

    private Provider<SupportGuideRepository> supportGuideRepositoryProvider;

    private Provider<WalletApi> provideWalletApiProvider;

    private Provider<SmsApi> provideSmsApiProvider;

    /**
     * Stores the module first, because cases 5, 18 and 38 and ProfileViewModel read
     * applicationContextModule. It then fills every provider across initialize and initialize2. No
     * get() runs during either call, so splitting the assignments into two methods does not change
     * the order in which objects are built.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Ids here are case labels in SwitchingProvider.get, not positions. For example,
     * tokenStoreProvider gets id 4, and case 4 builds TokenStore from provideDataStoreProvider (id
     * 5). A case reads other fields through singletonCImpl only when get() runs. A field therefore
     * only has to be assigned by the end of the constructor, not before the fields that use it.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.providePublicOkHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 2));
      this.provideDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 5));
      this.tokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<TokenStore>(singletonCImpl, 4));
      this.authInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthInterceptor>(singletonCImpl, 3));
      this.providePublicRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 8));
      this.provideSmsApiProvider = DoubleCheck.provider(new SwitchingProvider<SmsApi>(singletonCImpl, 7));
      this.tokenAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<TokenAuthenticator>(singletonCImpl, 6));
      this.provideAuthOkHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 1));
      // The first retrofit() call runs this chain. Id 0 asks for the auth OkHttp (id 1), which
      // needs the public OkHttp (id 2), AuthInterceptor (id 3, which needs TokenStore id 4, which
      // needs DataStore id 5) and TokenAuthenticator (id 6). Each finished object is cached by its
      // DoubleCheck, so later calls skip the whole chain.
      this.provideAuthRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 0));
      this.provideFriendApiProvider = DoubleCheck.provider(new SwitchingProvider<FriendApi>(singletonCImpl, 9));
      this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 10));
      this.provideChatSessionApiProvider = DoubleCheck.provider(new SwitchingProvider<ChatSessionApi>(singletonCImpl, 11));
      this.provideImCallApiProvider = DoubleCheck.provider(new SwitchingProvider<ImCallApi>(singletonCImpl, 12));
      this.provideStorageApiProvider = DoubleCheck.provider(new SwitchingProvider<StorageApi>(singletonCImpl, 13));
      this.provideOrderApiProvider = DoubleCheck.provider(new SwitchingProvider<OrderApi>(singletonCImpl, 14));
      this.privacyStoreProvider = DoubleCheck.provider(new SwitchingProvider<PrivacyStore>(singletonCImpl, 15));
      this.provideAppUpdateApiProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdateApi>(singletonCImpl, 16));
      this.provideActivitiesApiProvider = DoubleCheck.provider(new SwitchingProvider<ActivitiesApi>(singletonCImpl, 17));
      this.agentCityCacheProvider = DoubleCheck.provider(new SwitchingProvider<AgentCityCache>(singletonCImpl, 19));
      this.amapLocationSourceProvider = DoubleCheck.provider(new SwitchingProvider<AmapLocationSource>(singletonCImpl, 18));
      this.provideActivityChatApiProvider = DoubleCheck.provider(new SwitchingProvider<ActivityChatApi>(singletonCImpl, 20));
      this.provideActivityPublicationApiProvider = DoubleCheck.provider(new SwitchingProvider<ActivityPublicationApi>(singletonCImpl, 21));
      this.provideMarketApiProvider = DoubleCheck.provider(new SwitchingProvider<MarketApi>(singletonCImpl, 22));
      // The agent chat client is assigned before AgentChatApi, AgentAgUiApi and AgentChatClient,
      // which depend on it. Since nothing is built here, this order does not matter; only the ids
      // must match the cases.
      this.provideAgentChatOkHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 25));
      this.provideAgentChatApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentChatApi>(singletonCImpl, 24));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.provideAgentAgUiApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentAgUiApi>(singletonCImpl, 26));
      this.provideAgentChatClientProvider = DoubleCheck.provider(new SwitchingProvider<AgentChatClient>(singletonCImpl, 23));
      this.provideAgentThreadApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentThreadApi>(singletonCImpl, 27));
      this.agentSessionPrefsProvider = DoubleCheck.provider(new SwitchingProvider<AgentSessionPrefs>(singletonCImpl, 28));
      this.provideAgentConfirmApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentConfirmApi>(singletonCImpl, 29));
      this.provideAgentAttachmentApiProvider = DoubleCheck.provider(new SwitchingProvider<AgentAttachmentApi>(singletonCImpl, 30));
      this.provideFeedbackApiProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackApi>(singletonCImpl, 31));
      this.provideHomeApiProvider = DoubleCheck.provider(new SwitchingProvider<HomeApi>(singletonCImpl, 32));
      this.provideNotificationsApiProvider = DoubleCheck.provider(new SwitchingProvider<NotificationsApi>(singletonCImpl, 33));
      this.industryAlertLocationProvider = DoubleCheck.provider(new SwitchingProvider<IndustryAlertLocation>(singletonCImpl, 34));
      this.industryBrowseMemoryProvider = DoubleCheck.provider(new SwitchingProvider<IndustryBrowseMemory>(singletonCImpl, 35));
      this.providePersonalCenterApiProvider = DoubleCheck.provider(new SwitchingProvider<PersonalCenterApi>(singletonCImpl, 36));
      this.profileStoreProvider = DoubleCheck.provider(new SwitchingProvider<ProfileStore>(singletonCImpl, 37));
      this.supportGuideRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SupportGuideRepository>(singletonCImpl, 38));
      this.provideWalletApiProvider = DoubleCheck.provider(new SwitchingProvider<WalletApi>(singletonCImpl, 39));
    }

    /**
     * Empty body: the application object receives no injected members from this component.
     */
    @Override
    public void injectRennolixApp(RennolixApp rennolixApp) {
    }

    /**
     * Returns an immutable empty set, so no binding contributes a value to this flag.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Each call returns a new builder. The retained component it builds is separate from any built
     * before and has its own ActivityRetainedLifecycle.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * These entry methods return the same cached singletons that child components and ViewModels
     * receive. retrofit() returns the authenticated Retrofit (id 0), not the public one.
     */
    @Override
    public Retrofit retrofit() {
      return provideAuthRetrofitProvider.get();
    }

    @Override
    public TokenStore tokenStore() {
      return tokenStoreProvider.get();
    }

    @Override
    public FriendApi friendApi() {
      return provideFriendApiProvider.get();
    }

    @Override
    public ApiService apiService() {
      return provideApiServiceProvider.get();
    }

    @Override
    public ChatSessionApi chatSessionApi() {
      return provideChatSessionApiProvider.get();
    }

    @Override
    public ImCallApi imCallApi() {
      return provideImCallApiProvider.get();
    }

    @Override
    public StorageApi storageApi() {
      return provideStorageApiProvider.get();
    }

    @Override
    public OrderApi orderApi() {
      return provideOrderApiProvider.get();
    }

    /**
     * Returns the argument-free public client. It is the same instance the authenticated client is
     * built from and that the public Retrofit wraps.
     */
    @Override
    public OkHttpClient publicOkHttp() {
      return providePublicOkHttpProvider.get();
    }

    /**
     * Turns an id into one construction path. It keeps no cache itself, so calling get() on it
     * directly would build a new object each time. Only the DoubleCheck wrapper applied in
     * initialize turns each one into a singleton.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // retrofit2.Retrofit 
          return (T) NetworkModule_ProvideAuthRetrofitFactory.provideAuthRetrofit(singletonCImpl.provideAuthOkHttpProvider.get());

          case 1: // okhttp3.OkHttpClient 
          // The authenticated client takes the public client as input, plus the interceptor and
          // authenticator. The result is a separate instance from the public client, which itself
          // stays unchanged as a binding.
          return (T) NetworkModule_ProvideAuthOkHttpFactory.provideAuthOkHttp(singletonCImpl.providePublicOkHttpProvider.get(), singletonCImpl.authInterceptorProvider.get(), singletonCImpl.tokenAuthenticatorProvider.get());

          case 2: // okhttp3.OkHttpClient 
          return (T) NetworkModule_ProvidePublicOkHttpFactory.providePublicOkHttp();

          case 3: // com.rennolix.app.core.network.AuthInterceptor 
          return (T) new AuthInterceptor(singletonCImpl.tokenStoreProvider.get());

          case 4: // com.rennolix.app.core.data.TokenStore 
          return (T) new TokenStore(singletonCImpl.provideDataStoreProvider.get());

          case 5: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          // The DataStore is built from the application context exactly once per component, thanks
          // to its DoubleCheck wrapper. A second DataStore over the same file is never created
          // from this graph.
          return (T) DataStoreModule_ProvideDataStoreFactory.provideDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // com.rennolix.app.core.network.TokenAuthenticator 
          // SmsApi is passed as a DoubleCheck.lazy, so building the authenticator builds neither
          // SmsApi nor the public Retrofit. Both are created the first time the authenticator
          // calls get() on the Lazy, which then keeps returning that value.
          return (T) new TokenAuthenticator(singletonCImpl.tokenStoreProvider.get(), DoubleCheck.lazy(singletonCImpl.provideSmsApiProvider));

          case 7: // com.rennolix.app.core.data.SmsApi 
          // SmsApi sits on the public Retrofit and public client, outside the interceptor and
          // authenticator chain that case 6 is part of.
          return (T) NetworkModule_ProvideSmsApiFactory.provideSmsApi(singletonCImpl.providePublicRetrofitProvider.get());

          case 8: // retrofit2.Retrofit 
          // The public Retrofit wraps the same public client that case 1 builds on. SmsApi and
          // AppUpdateApi share it.
          return (T) NetworkModule_ProvidePublicRetrofitFactory.providePublicRetrofit(singletonCImpl.providePublicOkHttpProvider.get());

          case 9: // com.rennolix.app.feature.friend.FriendApi 
          return (T) NetworkModule_ProvideFriendApiFactory.provideFriendApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 10: // com.rennolix.app.core.network.ApiService 
          return (T) NetworkModule_ProvideApiServiceFactory.provideApiService(singletonCImpl.provideAuthRetrofitProvider.get());

          case 11: // com.rennolix.app.core.network.ChatSessionApi 
          return (T) NetworkModule_ProvideChatSessionApiFactory.provideChatSessionApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 12: // com.rennolix.app.core.network.ImCallApi 
          return (T) NetworkModule_ProvideImCallApiFactory.provideImCallApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 13: // com.rennolix.app.core.network.StorageApi 
          return (T) NetworkModule_ProvideStorageApiFactory.provideStorageApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 14: // com.rennolix.app.core.network.OrderApi 
          return (T) NetworkModule_ProvideOrderApiFactory.provideOrderApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 15: // com.rennolix.app.core.data.PrivacyStore 
          return (T) new PrivacyStore(singletonCImpl.provideDataStoreProvider.get());

          case 16: // com.rennolix.app.core.network.AppUpdateApi 
          // AppUpdateApi also uses the public Retrofit. MainActivity receives it only through a
          // Lazy, so this case first runs when the activity asks for the value.
          return (T) NetworkModule_ProvideAppUpdateApiFactory.provideAppUpdateApi(singletonCImpl.providePublicRetrofitProvider.get());

          case 17: // com.rennolix.app.core.network.ActivitiesApi 
          return (T) NetworkModule_ProvideActivitiesApiFactory.provideActivitiesApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 18: // com.rennolix.app.core.location.AmapLocationSource 
          // The location source needs the application context, PrivacyStore and AgentCityCache.
          // Its first build can therefore also create the shared DataStore, because both of those
          // stores depend on it.
          return (T) new AmapLocationSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.privacyStoreProvider.get(), singletonCImpl.agentCityCacheProvider.get());

          case 19: // com.rennolix.app.core.location.AgentCityCache 
          return (T) new AgentCityCache(singletonCImpl.provideDataStoreProvider.get());

          case 20: // com.rennolix.app.core.network.ActivityChatApi 
          return (T) NetworkModule_ProvideActivityChatApiFactory.provideActivityChatApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 21: // com.rennolix.app.core.network.ActivityPublicationApi 
          return (T) NetworkModule_ProvideActivityPublicationApiFactory.provideActivityPublicationApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 22: // com.rennolix.app.core.network.MarketApi 
          return (T) NetworkModule_ProvideMarketApiFactory.provideMarketApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 23: // com.rennolix.app.feature.agent.AgentChatClient 
          // AgentChatClient needs both agent APIs, the same TokenAuthenticator singleton used by
          // the authenticated and agent clients, and the shared location source. Its first get()
          // can trigger the agent client, TokenStore, DataStore and location chains in one call.
          return (T) NetworkModule_ProvideAgentChatClientFactory.provideAgentChatClient(singletonCImpl.provideAgentChatApiProvider.get(), singletonCImpl.provideAgentAgUiApiProvider.get(), singletonCImpl.tokenAuthenticatorProvider.get(), singletonCImpl.amapLocationSourceProvider.get());

          case 24: // com.rennolix.app.core.network.AgentChatApi 
          return (T) NetworkModule_ProvideAgentChatApiFactory.provideAgentChatApi(singletonCImpl.provideAgentChatOkHttpProvider.get());

          case 25: // okhttp3.OkHttpClient 
          // Unlike case 1, this client is not built from the public client. It receives only the
          // interceptor and authenticator, and cases 24 and 26 both use this one instance.
          return (T) NetworkModule_ProvideAgentChatOkHttpFactory.provideAgentChatOkHttp(singletonCImpl.authInterceptorProvider.get(), singletonCImpl.tokenAuthenticatorProvider.get());

          case 26: // com.rennolix.app.core.network.AgentAgUiApi 
          // AgentAgUiApi is built from the same agent client as AgentChatApi. Both go through one
          // AuthInterceptor and one TokenAuthenticator rather than separate copies.
          return (T) NetworkModule_ProvideAgentAgUiApiFactory.provideAgentAgUiApi(singletonCImpl.provideAgentChatOkHttpProvider.get());

          case 27: // com.rennolix.app.core.network.AgentThreadApi 
          return (T) NetworkModule_ProvideAgentThreadApiFactory.provideAgentThreadApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 28: // com.rennolix.app.core.data.AgentSessionPrefs 
          return (T) new AgentSessionPrefs(singletonCImpl.provideDataStoreProvider.get());

          case 29: // com.rennolix.app.core.network.AgentConfirmApi 
          return (T) NetworkModule_ProvideAgentConfirmApiFactory.provideAgentConfirmApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 30: // com.rennolix.app.core.network.AgentAttachmentApi 
          return (T) NetworkModule_ProvideAgentAttachmentApiFactory.provideAgentAttachmentApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 31: // com.rennolix.app.core.network.FeedbackApi 
          return (T) NetworkModule_ProvideFeedbackApiFactory.provideFeedbackApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 32: // com.rennolix.app.core.network.HomeApi 
          return (T) NetworkModule_ProvideHomeApiFactory.provideHomeApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 33: // com.rennolix.app.core.network.NotificationsApi 
          return (T) NetworkModule_ProvideNotificationsApiFactory.provideNotificationsApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 34: // com.rennolix.app.feature.industry.IndustryAlertLocation 
          // IndustryAlertLocation combines the authenticated Retrofit, TokenStore and the shared
          // location source. It is one instance that IndustryViewModel receives whenever it is
          // created.
          return (T) new IndustryAlertLocation(singletonCImpl.provideAuthRetrofitProvider.get(), singletonCImpl.tokenStoreProvider.get(), singletonCImpl.amapLocationSourceProvider.get());

          case 35: // com.rennolix.app.feature.industry.IndustryBrowseMemory 
          // IndustryBrowseMemory receives the raw DataStore, TokenStore and ApiService. Its stored
          // values live in the same preference store as the token and privacy settings.
          return (T) new IndustryBrowseMemory(singletonCImpl.provideDataStoreProvider.get(), singletonCImpl.tokenStoreProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          case 36: // com.rennolix.app.core.network.PersonalCenterApi 
          return (T) NetworkModule_ProvidePersonalCenterApiFactory.providePersonalCenterApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 37: // com.rennolix.app.core.data.ProfileStore 
          return (T) new ProfileStore(singletonCImpl.provideDataStoreProvider.get());

          case 38: // com.rennolix.app.feature.support.SupportGuideRepository 
          // The support repository gets the application context and the same FeedbackApi singleton
          // used by FeedbackViewModel and PersonalCenterViewModel.
          return (T) new SupportGuideRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFeedbackApiProvider.get());

          case 39: // com.rennolix.app.core.network.WalletApi 
          return (T) NetworkModule_ProvideWalletApiFactory.provideWalletApi(singletonCImpl.provideAuthRetrofitProvider.get());

          // Reached only by an id with no case. The ids assigned in initialize and initialize2
          // cover 0 to 39 with no gaps.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
