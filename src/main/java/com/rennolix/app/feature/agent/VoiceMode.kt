/*
 * Two voice modes for the agent feature: Input and Send.
 */
package com.rennolix.app.feature.agent

enum class VoiceMode { Input, Send }
