/*
 * Builds PersonalCenterViewModel objects from two providers: the personal center API and the
 * feedback API. Each get call reads both providers in that order and passes the values to
 * newInstance, which constructs a new view model.
 */
package com.rennolix.app.feature.profile;

import com.rennolix.app.core.network.FeedbackApi;
import com.rennolix.app.core.network.PersonalCenterApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersonalCenterViewModel_Factory implements Factory<PersonalCenterViewModel> {
  private final Provider<PersonalCenterApi> apiProvider;

  /**
   * Supplies the FeedbackApi that the view model takes as its second constructor argument, named
   * supportApi there.
   */
  private final Provider<FeedbackApi> supportApiProvider;

  public PersonalCenterViewModel_Factory(Provider<PersonalCenterApi> apiProvider,
      Provider<FeedbackApi> supportApiProvider) {
    this.apiProvider = apiProvider;
    this.supportApiProvider = supportApiProvider;
  }

  @Override
  public PersonalCenterViewModel get() {
    // The order must match the constructor: the personal center API first, then the feedback API.
    return newInstance(apiProvider.get(), supportApiProvider.get());
  }

  public static PersonalCenterViewModel_Factory create(Provider<PersonalCenterApi> apiProvider,
      Provider<FeedbackApi> supportApiProvider) {
    return new PersonalCenterViewModel_Factory(apiProvider, supportApiProvider);
  }

  public static PersonalCenterViewModel newInstance(PersonalCenterApi api,
      FeedbackApi supportApi) {
    return new PersonalCenterViewModel(api, supportApi);
  }
}
