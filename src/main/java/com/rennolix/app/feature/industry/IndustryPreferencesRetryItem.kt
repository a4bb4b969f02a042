/*
 * Shows a retry prompt when error is set, otherwise a spinner; retrying only increments the shared
 * retry counter.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable internal fun LazyItemScope.IndustryPreferencesRetryItem(error: String?, retry: MutableIntState) {
    if (error != null) Retry(error) { retry.intValue++ } else CircularProgressIndicator()
}
