/*
 * Times each request across the rest of the OkHttp chain and logs its status and duration, passing
 * the response through unchanged.
 */
package com.dalvitix.prisania.network.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and the answer it got.
 */
class LogInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    Log.d(TAG, "--> ${request.method} ${request.url}")
    val start = System.currentTimeMillis()
    // If proceed throws, the exception propagates and only the outgoing line has been logged.
    val response = chain.proceed(request)
    Log.d(TAG, "<-- ${response.code} ${response.message} ${request.url} (${System.currentTimeMillis() - start}ms)")
    return response
  }

  companion object {
    private const val TAG = "LogInterceptor"
  }
}
