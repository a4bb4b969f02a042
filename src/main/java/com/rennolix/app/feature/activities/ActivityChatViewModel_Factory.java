/*
 * Builds ActivityChatViewModel from the chat API, the general ApiService and the FriendApi. The
 * factory keeps only providers; get() resolves all three and constructs a new view model on each
 * call. newInstance offers the same construction to callers that already hold the dependencies.
 */
package com.rennolix.app.feature.activities;

import com.rennolix.app.core.network.ActivityChatApi;
import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.feature.friend.FriendApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityChatViewModel_Factory implements Factory<ActivityChatViewModel> {
  /**
   * The providers stay unresolved until get() runs, so building the factory creates none of the
   * APIs.
   */
  private final Provider<ActivityChatApi> chatApiProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<FriendApi> friendApiProvider;

  public ActivityChatViewModel_Factory(Provider<ActivityChatApi> chatApiProvider,
      Provider<ApiService> apiServiceProvider, Provider<FriendApi> friendApiProvider) {
    this.chatApiProvider = chatApiProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.friendApiProvider = friendApiProvider;
  }

  @Override
  public ActivityChatViewModel get() {
    // The providers are resolved in constructor order: chat API, then ApiService, then FriendApi.
    // An exception from an earlier provider skips the later ones.
    return newInstance(chatApiProvider.get(), apiServiceProvider.get(), friendApiProvider.get());
  }

  public static ActivityChatViewModel_Factory create(Provider<ActivityChatApi> chatApiProvider,
      Provider<ApiService> apiServiceProvider, Provider<FriendApi> friendApiProvider) {
    return new ActivityChatViewModel_Factory(chatApiProvider, apiServiceProvider, friendApiProvider);
  }

  /**
   * No null checks are made before the constructor call.
   */
  public static ActivityChatViewModel newInstance(ActivityChatApi chatApi, ApiService apiService,
      FriendApi friendApi) {
    return new ActivityChatViewModel(chatApi, apiService, friendApi);
  }
}
