/*
 * Whether this side placed the call or received it.
 */
package com.rennolix.app.feature.chat

enum class CallRole { CALLER, CALLEE }
