/*
 * Wraps another SSLSocketFactory and limits every socket it creates to TLSv1.2 and TLSv1.1. Each
 * createSocket overload delegates to the wrapped factory and passes the result through patch. The
 * cipher suite queries return the wrapped factory's values unchanged.
 */
package com.dalvitix.prisania.network.ssl

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * TLS 1.2 Socket工厂
 */
class SSL12SocketFactory(
    val factory: SSLSocketFactory
) : SSLSocketFactory() {

    /**
     * Becomes the enabled protocol list of each created SSLSocket, so any protocol not named here,
     * such as TLSv1.3, is switched off on those sockets.
     */
    private val protocols = arrayOf("TLSv1.2", "TLSv1.1")

    override fun getDefaultCipherSuites(): Array<String> {
        return factory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return factory.supportedCipherSuites
    }

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        return patch(factory.createSocket(s, host, port, autoClose))
    }

    override fun createSocket(host: String?, port: Int): Socket {
        return patch(factory.createSocket(host, port))
    }

    override fun createSocket(
        host: String?,
        port: Int,
        localHost: InetAddress?,
        localPort: Int
    ): Socket {
        return patch(factory.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress?, port: Int): Socket {
        return patch(factory.createSocket(host, port))
    }

    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket {
        return patch(factory.createSocket(address, port, localAddress, localPort))
    }

    private fun patch(socket: Socket): Socket {
        // Sockets that are not SSLSocket instances are returned without change.
        if (socket is SSLSocket) {
            socket.enabledProtocols = protocols
        }
        return socket
    }
}
