/*
 * Holds a single lazily built OkHttpClient and Retrofit instance and caches the service proxies
 * made from them by class name. Settings come from the builder set through setNetworkBuilder, or a
 * default one, and are read once on first use, so setNetworkBuilder must be called before any
 * service or client is requested.
 */
package com.dalvitix.prisania.network

import android.util.LruCache
import com.dalvitix.prisania.network.interceptor.LogInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkUtil {

  private var builder: NetworkBuilder? = null

  fun setNetworkBuilder(builder: NetworkBuilder) {
    this.builder = builder
  }

  private val networkBuilder: NetworkBuilder
    get() {
      if (builder == null) {
        builder = NetworkBuilder()
      }
      return builder!!
    }

  private val serviceMap by lazy { LruCache<String, Any?>(32) }

  private val okHttpClient: OkHttpClient by lazy { getOkHttpClient(networkBuilder) }

  private val mRetrofit: Retrofit by lazy {
    Retrofit.Builder()
      .client(okHttpClient)
      .baseUrl(networkBuilder.baseUrl())
      .addConverterFactory(GsonConverterFactory.create())
      .build()
  }

  /**
   * Up to 32 services are cached; an evicted or uncached service is created again and stored.
   */
  fun <T> getService(service: Class<T>) = serviceMap[service.name]?.let { it as T }
    ?: createService(service)

  fun getOkHttpClient(builder: NetworkBuilder): OkHttpClient {
    return OkHttpClient.Builder()
      .connectTimeout(builder.connectTimeout(), TimeUnit.MILLISECONDS)
      .readTimeout(builder.readTimeout(), TimeUnit.MILLISECONDS)
      .writeTimeout(builder.writeTimeout(), TimeUnit.MILLISECONDS)
      .let {
        val hostNameVerify = ClientHostNameVerify()
        hostNameVerify.appendHostNames(builder.validDomains())
        it.hostnameVerifier(hostNameVerify)
      }
      .let {
        // Builder interceptors are added in list order, and the debug LogInterceptor comes after
        // all of them.
        builder.interceptors().forEach { interceptor ->
          it.addInterceptor(interceptor)
        }
        it
      }
      .let { if (builder.isDebug()) it.addInterceptor(LogInterceptor()) else it }
      .build()
  }

  fun getHttpClient() = okHttpClient

  private fun <T> createService(service: Class<T>): T =
    mRetrofit.create(service).apply {
      if (this != null) {
        serviceMap.put(service.name, this)
      }
    }
}
