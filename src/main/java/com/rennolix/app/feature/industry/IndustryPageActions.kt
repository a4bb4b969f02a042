/*
 * Runs the given action composable inside the caller's row scope, adding nothing else.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable internal fun RowScope.IndustryPageActions(action: @Composable () -> Unit) { action() }
