/*
 * Declares five constants, from Loading to Verified, for a real-name flow's phase.
 */
package com.rennolix.app.feature.profile

enum class RealnamePhase { Loading, Form, Sdk, Done, Verified }
