/*
 * Enumerates the three guide kinds: ERROR, REALNAME and COMMITMENT.
 */
package com.rennolix.app.feature.agent

enum class GuideKind { ERROR, REALNAME, COMMITMENT }
