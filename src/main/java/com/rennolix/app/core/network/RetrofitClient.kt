package com.rennolix.app.core.network

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the app's Retrofit instances; every DTO is @Serializable and read with [json].
 */
object RetrofitClient {
    /** A system property that points the API base at another server, such as the backend stand-in. */
    private const val BASE_URL_PROPERTY = "rennolix.api.base"

    /** Fields the app doesn't know are skipped; defaults are not encoded. */
    val json = Json { ignoreUnknownKeys = true }

    /** The given base URL, unless [BASE_URL_PROPERTY] names another. */
    fun baseUrl(given: String): String = System.getProperty(BASE_URL_PROPERTY) ?: given

    fun create(baseUrl: String, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl(baseUrl))
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
}
