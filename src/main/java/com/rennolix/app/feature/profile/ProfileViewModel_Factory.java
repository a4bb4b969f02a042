/*
 * Builds ProfileViewModel objects from five providers: the API service, the friend API, the token
 * store, the profile store and an Android Context. Each get call reads every provider once, in the
 * constructor's parameter order, and passes the values to newInstance. newInstance constructs a
 * fresh view model, so two get calls never share a ProfileViewModel object, though they may share
 * whatever the providers return.
 */
package com.rennolix.app.feature.profile;

import android.content.Context;

import com.rennolix.app.core.data.ProfileStore;
import com.rennolix.app.core.data.TokenStore;
import com.rennolix.app.core.network.ApiService;
import com.rennolix.app.feature.friend.FriendApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<FriendApi> friendApiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<ProfileStore> profileStoreProvider;

  /**
   * Which Context reaches the view model is decided by the component that supplies this provider,
   * not by this factory.
   */
  private final Provider<Context> contextProvider;

  public ProfileViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<FriendApi> friendApiProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<ProfileStore> profileStoreProvider, Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.friendApiProvider = friendApiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.profileStoreProvider = profileStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Provider order must match newInstance: API service, friend API, token store, profile store,
    // context. TokenStore and ProfileStore are different types, so a swap between them would fail
    // to compile, not run silently.
    return newInstance(apiServiceProvider.get(), friendApiProvider.get(), tokenStoreProvider.get(), profileStoreProvider.get(), contextProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<FriendApi> friendApiProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<ProfileStore> profileStoreProvider, Provider<Context> contextProvider) {
    return new ProfileViewModel_Factory(apiServiceProvider, friendApiProvider, tokenStoreProvider, profileStoreProvider, contextProvider);
  }

  /**
   * Static, so code that already holds all five dependencies can construct the view model without
   * provider wrappers.
   */
  public static ProfileViewModel newInstance(ApiService apiService, FriendApi friendApi,
      TokenStore tokenStore, ProfileStore profileStore, Context context) {
    return new ProfileViewModel(apiService, friendApi, tokenStore, profileStore, context);
  }
}
