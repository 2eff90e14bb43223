/*
 * Checks the hostname verifier of the OkHttp client built by NetworkUtil: a host passes only when
 * it is a listed domain or a subdomain of one and the platform default verifier also accepts it.
 */
package com.dalvitix.prisania.network

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class ClientHostNameVerifyTest {
    @Test
    fun acceptsListedDomainsTheirSubdomainsAndAppendedNames() {
        val verifier = NetworkUtil.getOkHttpClient(NetworkBuilder().validDomains(listOf("extra.example"))).hostnameVerifier
        var certificateMatches = true
        val platform = HttpsURLConnection.getDefaultHostnameVerifier()
        // The default verifier is swapped for one answering certificateMatches, so the domain rule
        // is seen alone before that answer is flipped, and it is restored at the end.
        HttpsURLConnection.setDefaultHostnameVerifier { _, _ -> certificateMatches }
        try {
            assertTrue(verifier.verify("service-one.example", null))
            assertTrue(verifier.verify("api.service-two.example", null))
            // Matching goes by whole labels: a longer first label or extra labels after a listed
            // domain fail.
            assertFalse(verifier.verify("xservice-one.example", null))
            assertFalse(verifier.verify("service-one.example.attacker.example", null))
            assertFalse(verifier.verify("", null))
            assertTrue(verifier.verify("extra.example", null))
            // Names added through validDomains count only for that builder's client, not for a
            // fresh ClientHostNameVerify.
            assertFalse(ClientHostNameVerify().verify("extra.example", null))

            certificateMatches = false
            assertFalse(verifier.verify("service-one.example", null))
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(platform)
        }
    }
}
