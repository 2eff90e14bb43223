/*
 * Collects network settings through chained setters and exposes them through same-named getters
 * that fall back to defaults, so passing null to a setter restores the default. build returns this
 * same instance, and NetworkUtil reads these values when it creates its client.
 */
package com.dalvitix.prisania.network

import okhttp3.Interceptor

class NetworkBuilder {

  private var baseUrl: String? = "https://api.service-one.example"

  /**
   * Entries here are added to the hostname verifier's domain list, so each one also accepts its
   * subdomains.
   */
  private var validDomains: List<String>? = emptyList()

  private val interceptors = mutableListOf<Interceptor>()

  /**
   * Timeouts are in milliseconds; 60 * 1000L is one minute.
   */
  private var connectTimeout: Long? = 60 * 1000L
  private var readTimeout: Long? = 60 * 1000L
  private var writeTimeout: Long? = 60 * 1000L

  private var isDebug: Boolean? = false

  fun baseUrl(baseUrl: String?): NetworkBuilder {
    this.baseUrl = baseUrl
    return this
  }

  fun validDomains(validDomains: List<String>?): NetworkBuilder {
    this.validDomains = validDomains
    return this
  }

  fun connectTimeout(connectTimeout: Long?): NetworkBuilder {
    this.connectTimeout = connectTimeout
    return this
  }

  fun readTimeout(readTimeout: Long?): NetworkBuilder {
    this.readTimeout = readTimeout
    return this
  }

  fun writeTimeout(writeTimeout: Long?): NetworkBuilder {
    this.writeTimeout = writeTimeout
    return this
  }

  fun addInterceptor(interceptor: Interceptor): NetworkBuilder {
    this.interceptors.add(interceptor)
    return this
  }

  fun addInterceptors(interceptors: List<Interceptor>?): NetworkBuilder {
    if (interceptors != null) {
      this.interceptors.addAll(interceptors)
    }
    return this
  }

  /**
   * Null arguments are skipped.
   */
  fun addInterceptors(vararg interceptors: Interceptor?): NetworkBuilder {
    interceptors.filterNotNull().forEach {
      this.interceptors.add(it)
    }
    return this
  }

  fun setIsDebug(isDebug: Boolean?): NetworkBuilder {
    this.isDebug = isDebug
    return this
  }

  /**
   * Returns the live mutable list, not a copy, so later additions show up here.
   */
  fun interceptors(): List<Interceptor> = this.interceptors
  fun baseUrl(): String = this.baseUrl ?: "https://api.service-one.example"
  fun validDomains(): List<String> = this.validDomains ?: emptyList()
  fun connectTimeout(): Long = this.connectTimeout ?: 60 * 1000L
  fun readTimeout(): Long = this.readTimeout ?: 60 * 1000L
  fun writeTimeout(): Long = this.writeTimeout ?: 60 * 1000L
  /**
   * A null flag counts as false.
   */
  fun isDebug(): Boolean = this.isDebug == true

  fun build(): NetworkBuilder {
    return this
  }
}
