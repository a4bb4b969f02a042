/*
 * Retrofit suspend call that POSTs an UploadCredentialRequest to common/upload and returns
 * ApiResponse<UploadCredential>.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.POST

interface StorageApi {
    @POST("common/upload")
    suspend fun uploadCredential(@Body body: UploadCredentialRequest): ApiResponse<UploadCredential>
}
