/*
 * Turns HTTP 200 responses whose body carries "code": 1002 into 401 responses, so status-based
 * auth handling also catches that business code.
 */
package com.rennolix.app.core.network

import java.util.regex.Pattern
import okhttp3.Interceptor
import okhttp3.Response

class BusinessCodeInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val response = chain.proceed(chain.request())
    if (response.code != 200) return response
    val body = try {
      // peekBody reads at most 1 MiB without consuming the body, so a code beyond that is missed.
      response.peekBody(MAX_PEEK_BYTES).string()
    } catch (_: Exception) {
      return response
    }
    if (UNAUTHORIZED_CODE.matcher(body).find()) {
      return response.newBuilder().code(401).message("business code 1002").build()
    }
    return response
  }
  companion object {
    private const val MAX_PEEK_BYTES = 1L shl 20
    /**
     * \b keeps values such as 10020 from matching.
     */
    private val UNAUTHORIZED_CODE = Pattern.compile("\"code\"\\s*:\\s*1002\\b")
  }
}
