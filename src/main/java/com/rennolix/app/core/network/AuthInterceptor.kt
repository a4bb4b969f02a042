/*
 * Reads the current session for every request. When the session has both a token, it adds a bearer
 * header and tags the request with the session key. A request already tagged with a different key
 * fails with IOException.
 */
package com.rennolix.app.core.network

import com.rennolix.app.core.data.TokenStore
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class AuthInterceptor @Inject constructor(
  private val tokenStore: TokenStore,
) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest = chain.request()
    // runBlocking holds the OkHttp worker thread until the session is read.
    val session = runBlocking { tokenStore.sessionNow() }
    val requestAccount = originalRequest.tag(RequestAccount::class.java)
    if (requestAccount != null && session.key != requestAccount.session) throw IOException("Account session changed")
    val access = session.access
    // With no token or no key, the request goes out unchanged and untagged.
    val request = if (access.isNullOrEmpty() || session.key == null) {
      originalRequest
    } else {
      originalRequest.newBuilder()
        .tag(RequestAccount::class.java, RequestAccount(session.key))
        .header("Authorization", "Bearer $access")
        .build()
    }
    return chain.proceed(request)
  }
}
