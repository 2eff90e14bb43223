/*
 * Accepts a TLS host only when it is a listed domain or a subdomain of one and the platform's
 * default verifier also accepts it; callers can append more domains.
 */
package com.dalvitix.prisania.network

import android.text.TextUtils
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class ClientHostNameVerify : HostnameVerifier {
  private val hostNameList = mutableListOf(
    "service-one.example",
    "service-two.example"
  )

  override fun verify(hostname: String?, session: SSLSession?): Boolean {
    if (TextUtils.isEmpty(hostname)) {
      return false
    }
    // Accept the listed domains and their subdomains only, and only when the certificate matches the host
    return hostNameList.any {
      hostname == it || hostname?.endsWith(".$it") == true
    } && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
  }

  fun appendHostNames(hostNames: List<String>) {
    if (hostNames.isEmpty()) {
      return
    }
    // Appended names get the same subdomain matching, and duplicate entries are kept.
    hostNameList.addAll(hostNames)
  }
}
