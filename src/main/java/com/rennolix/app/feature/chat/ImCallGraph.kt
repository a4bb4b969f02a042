/*
 * A Hilt entry point that exposes the call API from the singleton component, so code without
 * injection can get it, as imCallApiOrNull does.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ImCallApi
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ImCallGraph {
    fun imCallApi(): ImCallApi
}
