/*
 * Retrofit suspend calls that register and remove a Device on one industry/devices path.
 */
package com.rennolix.app.core.push

import com.rennolix.app.core.network.ApiResponse
import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.PUT

/** 推送设备令牌登记。 */
interface IndustryDeviceApi {
    @PUT("industry/devices") suspend fun register(@Body device: Device): ApiResponse<JsonObject>
    /**
     * Retrofit rejects a body on plain DELETE, so hasBody = true is set here.
     */
    @HTTP(method = "DELETE", path = "industry/devices", hasBody = true) suspend fun remove(@Body device: Device): ApiResponse<JsonObject>
}
