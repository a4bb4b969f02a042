/*
 * Holds one load's data, loading flag, error text and retry counter in Compose state, so reads
 * recompose on change; loading starts true.
 */
package com.rennolix.app.feature.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class MineLoad<T> {
    var data by mutableStateOf<T?>(null)
    var loading by mutableStateOf(true)
    var error by mutableStateOf<String?>(null)
    var retry by mutableIntStateOf(0)
}
