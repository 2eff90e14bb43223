package com.dalvitix.prisania.network.ssl

import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetAddress
import java.net.ServerSocket
import javax.net.ssl.SSLSocket

class SSL12SocketFactoryTest {
    @Test
    fun socketsAreLimitedToTls12And11() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            createSSLSocketFactory()!!.createSocket(server.inetAddress, server.localPort).use {
                // The JVM may drop TLSv1.1 (disabled there by default), but never adds TLSv1.3 or older ones.
                val enabled = (it as SSLSocket).enabledProtocols.toList()
                assertTrue(enabled.toString(), "TLSv1.2" in enabled && listOf("TLSv1.2", "TLSv1.1").containsAll(enabled))
            }
        }
    }
}
