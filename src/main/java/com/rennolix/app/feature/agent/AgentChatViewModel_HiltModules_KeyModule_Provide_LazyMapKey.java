/*
 * Keeps AgentChatViewModel's fully qualified name as the string form of its KeyModule lazy class
 * key.
 */
package com.rennolix.app.feature.agent;

public final class AgentChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.rennolix.app.feature.agent.AgentChatViewModel";

  @SuppressWarnings("rawtypes")
  static AgentChatViewModel keepFieldType;
}
