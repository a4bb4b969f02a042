package com.rennolix.app.feature.chat

import android.content.Context
import com.rennolix.app.core.network.ImCallApi
import dagger.hilt.android.EntryPointAccessors

/**
 * Any exception while resolving the Hilt entry point yields null instead of propagating, so
 * callers must handle a missing API.
 */
fun imCallApiOrNull(context: Context): ImCallApi? {
    return runCatching {
        EntryPointAccessors.fromApplication(context.applicationContext, ImCallGraph::class.java).imCallApi()
    }.getOrNull()
}
