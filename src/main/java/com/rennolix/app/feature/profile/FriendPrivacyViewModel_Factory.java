/*
 * Builds FriendPrivacyViewModel objects from a provider of FriendApi, a type from the friend
 * feature package rather than core network. Each get call reads the provider once and passes the
 * value to newInstance, which constructs a new view model.
 */
package com.rennolix.app.feature.profile;

import com.rennolix.app.feature.friend.FriendApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FriendPrivacyViewModel_Factory implements Factory<FriendPrivacyViewModel> {
  private final Provider<FriendApi> friendApiProvider;

  public FriendPrivacyViewModel_Factory(Provider<FriendApi> friendApiProvider) {
    this.friendApiProvider = friendApiProvider;
  }

  @Override
  public FriendPrivacyViewModel get() {
    return newInstance(friendApiProvider.get());
  }

  public static FriendPrivacyViewModel_Factory create(Provider<FriendApi> friendApiProvider) {
    return new FriendPrivacyViewModel_Factory(friendApiProvider);
  }

  public static FriendPrivacyViewModel newInstance(FriendApi friendApi) {
    return new FriendPrivacyViewModel(friendApi);
  }
}
