/*
 * Builds an API instance on each call and sends a check with fixed arguments, returning the
 * response for the caller to validate.
 */
package com.rennolix.app.feature.update

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.AppUpdateApi
import com.rennolix.app.core.network.AppUpdateCheck

internal class UpdateCheckRequest(private val api: () -> AppUpdateApi) {
    suspend operator fun invoke(): ApiResponse<AppUpdateCheck> {
        return api().check("android", 25, true)
    }
}
