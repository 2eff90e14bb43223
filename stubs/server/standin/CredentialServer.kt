package standin

import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.ByteString.Companion.encodeUtf8
import java.net.InetAddress
import java.time.Instant
import java.util.UUID

/**
 * Stand-in for the project's config server (its own backend, not available here): answers
 * GET config/credentials?appId=… with temporary credentials derived from the appId and the time,
 * valid for LIFETIME seconds; an unknown appId gets credentials with empty fields. One instance per
 * JVM on the loopback address with a free port, since NetworkUtil keeps the first base URL.
 */
object CredentialServer {
  private const val LIFETIME = 1800L

  private val apps = mutableSetOf<String>()

  /** For tests: 0 answers normally, an HTTP status answers with that status, -1 drops the connection. */
  @Volatile
  var failWith = 0

  private val server = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
    }
  }

  val url: String by lazy {
    server.start(InetAddress.getLoopbackAddress(), 0)
    server.url("/").toString()
  }

  /** Requests answered so far. */
  val requests get() = server.requestCount

  @Synchronized
  fun register(appId: String) {
    apps += appId
  }

  @Synchronized
  private fun answer(request: RecordedRequest): MockResponse {
    val appId = request.requestUrl?.queryParameter("appId")
    return when {
      failWith < 0 -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
      failWith > 0 -> MockResponse().setResponseCode(failWith)
      request.requestUrl?.encodedPath != "/config/credentials" || appId == null -> MockResponse().setResponseCode(404)
      else -> MockResponse().setHeader("Content-Type", "application/json").setBody(credentials(appId))
    }
  }

  private fun credentials(appId: String): String {
    val now = System.currentTimeMillis() / 1000
    val expires = now + LIFETIME
    fun derive(kind: String) = if (appId in apps) "$kind:$appId:$now".encodeUtf8().sha256().hex() else ""
    return Gson().toJson(mapOf("Response" to mapOf(
      "Credentials" to mapOf("Token" to derive("token"), "TmpSecretId" to derive("id"), "TmpSecretKey" to derive("key")),
      "ExpiredTime" to expires,
      "Expiration" to Instant.ofEpochSecond(expires).toString(),
      "RequestId" to UUID.randomUUID().toString()
    )))
  }
}
