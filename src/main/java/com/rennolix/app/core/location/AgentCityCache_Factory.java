/*
 * Supplies AgentCityCache instances to Dagger: get() pulls a Preferences DataStore from
 * dataProvider, and newInstance passes it to the cache's constructor.
 */
package com.rennolix.app.core.location;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AgentCityCache_Factory implements Factory<AgentCityCache> {
  private final Provider<DataStore<Preferences>> dataProvider;

  public AgentCityCache_Factory(Provider<DataStore<Preferences>> dataProvider) {
    this.dataProvider = dataProvider;
  }

  @Override
  public AgentCityCache get() {
    // Creates a new AgentCityCache each time, and each one wraps whatever DataStore the provider
    // returns for that call.
    return newInstance(dataProvider.get());
  }

  public static AgentCityCache_Factory create(Provider<DataStore<Preferences>> dataProvider) {
    return new AgentCityCache_Factory(dataProvider);
  }

  public static AgentCityCache newInstance(DataStore<Preferences> data) {
    return new AgentCityCache(data);
  }
}
