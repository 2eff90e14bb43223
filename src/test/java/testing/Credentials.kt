package testing

import com.dalvitix.prisania.network.ConfigUtil
import com.dalvitix.prisania.network.NetworkBuilder
import com.dalvitix.prisania.network.NetworkUtil
import standin.CredentialServer

/**
 * Points NetworkUtil at the shared credential server, sets it to answer normally and drops the
 * credentials that ConfigUtil kept from earlier tests.
 */
fun useCredentialServer() {
    NetworkUtil.setNetworkBuilder(NetworkBuilder().baseUrl(CredentialServer.url))
    CredentialServer.failWith = 0
    ConfigUtil::class.java.getDeclaredField("mCredentialResponse").apply { isAccessible = true }.set(null, null)
}
