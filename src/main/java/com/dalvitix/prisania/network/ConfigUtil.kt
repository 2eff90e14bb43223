/*
 * Caches temporary credentials fetched per app id and decides when to fetch them again.
 * loadConfigByAppId answers from the cache or goes through doRequest, whose coroutine calls the
 * service, stores a complete response and retries incomplete ones; the callback's Boolean is true
 * only on these network paths.
 */
package com.dalvitix.prisania.network

import com.dalvitix.prisania.network.coroutine.dispatchLaunch
import com.dalvitix.prisania.network.data.CredentialResponse
import com.dalvitix.prisania.network.data.await

object ConfigUtil {

  private const val VALID_TIME = 30000
  internal const val RETRY_MAX = 3
  private var mCredentialResponse: CredentialResponse? = null
  private var retryCount = 0

  fun loadConfigByAppId(appId: String, callback: (CredentialResponse?, Boolean, Throwable?) -> Unit) {
    // An empty appId ends at once with a null result and no error.
    if (appId.isEmpty()) {
      callback(null, false, null)
    } else if (needUpdate()) {
      doRequest(appId, callback)
    } else {
      callback(mCredentialResponse, false, null)
    }
  }

  // Refresh when credentials are missing or expire within VALID_TIME milliseconds
  fun needUpdate(): Boolean {
    // ExpiredTime is in seconds and is scaled to milliseconds: an expiry 20 s ahead gives 20000 <=
    // 30000, so a refresh is due; a missing value gives 0 and always forces a refresh.
    val expireTime = (mCredentialResponse?.Response?.ExpiredTime ?: 0L) * 1000
    return mCredentialResponse?.Response.run {
      this?.Credentials?.Token.isNullOrEmpty() || this?.Credentials?.TmpSecretId.isNullOrEmpty()
          || this?.Credentials?.TmpSecretKey.isNullOrEmpty() || expireTime <= 0 || expireTime - System.currentTimeMillis() <= VALID_TIME
    }
  }

  internal fun doRequest(appId: String, callback: (CredentialResponse?, Boolean, Throwable?) -> Unit) {
    val service = NetworkUtil.getService(INetUrl::class.java)
    dispatchLaunch(
      onError = {
        callback(null, true, it)
      },
      block = {
        service.getConfigByAppId(appId).await(failCallback = { code, message ->
          callback(null, true, Throwable("code: $code, message: $message"))
        })?.let {
          // A response missing token, secret id or secret key is re-requested at once, up to
          // RETRY_MAX extra times. The counter resets on success and when the failure is reported.
          if (isCredentialValid(it)) {
            mCredentialResponse = it
            retryCount = 0
            callback(mCredentialResponse, true, null)
          } else {
            if (retryCount < RETRY_MAX) {
              retryCount++
              doRequest(appId, callback)
            } else {
              retryCount = 0
              callback(null, true, Throwable("retry count is over ${RETRY_MAX}"))
            }
          }
        }
      }
    )
  }

  /**
   * Null credentials, or any of the three fields null or empty, count as invalid; expiry is not
   * checked here, unlike in needUpdate.
   */
  internal fun isCredentialValid(credential: CredentialResponse?): Boolean {
    return !(credential?.Response?.Credentials?.Token.isNullOrEmpty()
        || credential?.Response?.Credentials?.TmpSecretId.isNullOrEmpty()
        || credential?.Response?.Credentials?.TmpSecretKey.isNullOrEmpty())
  }
}
