/*
 * Builds a TLS context with default key and trust managers and wraps its socket factory in
 * SSL12SocketFactory. Returns null when init throws.
 */
@file:JvmName("SSL12SocketFactoryKt")

package com.dalvitix.prisania.network.ssl

import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

fun createSSLSocketFactory(): SSLSocketFactory? {
    var ssfFactory: SSLSocketFactory? = null
    val sc = SSLContext.getInstance("TLS")
    try {
        sc.init(null, null, SecureRandom())
        ssfFactory = SSL12SocketFactory(sc.socketFactory)
    } catch (e: Exception) {
        // 初始化失败时返回 null
    }
    return ssfFactory

}
