/*
 * Keeps AgentHistoryViewModel's fully qualified name as the string form of its KeyModule lazy
 * class key.
 */
package com.rennolix.app.feature.agent;

public final class AgentHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.agent.AgentHistoryViewModel";

  @SuppressWarnings("rawtypes")
  static AgentHistoryViewModel keepFieldType;
}
