/*
 * Tests ConfigUtil.loadConfigByAppId against CredentialServer, which counts requests and can be
 * made to fail. A first load asks and keeps the credentials, later loads answer from them, server
 * and connection failures reach the callback, incomplete answers are retried before being
 * reported, and an empty app id answers at once.
 */
package com.dalvitix.prisania.network

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.dalvitix.prisania.network.data.ConfigCredential
import com.dalvitix.prisania.network.data.ConfigResponse
import com.dalvitix.prisania.network.data.CredentialResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.CredentialServer
import testing.awaitUntil
import testing.useCredentialServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ConfigUtilTest {
    /**
     * Waits with awaitUntil since the answer may come later; the Triple holds response, whether
     * the server was asked, and error.
     */
    private fun load(appId: String): Triple<CredentialResponse?, Boolean, Throwable?> {
        var answer: Triple<CredentialResponse?, Boolean, Throwable?>? = null
        ConfigUtil.loadConfigByAppId(appId) { response, asked, error -> answer = Triple(response, asked, error) }
        awaitUntil { answer != null }
        return answer!!
    }

    @Before
    fun setUp() {
        useCredentialServer()
        // APP_ID is registered before each test, while "unknown-app" never is.
        CredentialServer.register(APP_ID)
    }

    @Test
    fun asksOnceThenAnswersFromKeptCredentials() {
        // Counting from before the first load, two loads of one id must add exactly one request,
        // the second returning the very same object with asked false.
        val before = CredentialServer.requests
        val (response, asked, error) = load(APP_ID)
        assertTrue(asked)
        assertNull(error)
        assertTrue(ConfigUtil.isCredentialValid(response))
        assertFalse(ConfigUtil.needUpdate())

        val again = load(APP_ID)
        assertSame(response, again.first)
        assertFalse(again.second)
        assertEquals(before + 1, CredentialServer.requests)
    }

    @Test
    fun serverFailuresReachTheCallback() {
        // With failWith 503 the error message carries the status code and reason; with -1 the load
        // ends in an IOException.
        CredentialServer.failWith = 503
        val (response, asked, error) = load(APP_ID)
        assertNull(response)
        assertTrue(asked)
        assertEquals("code: 503, message: Server Error", error!!.message)

        CredentialServer.failWith = -1
        assertTrue(load(APP_ID).third is IOException)
    }

    @Test
    fun incompleteAnswerIsAskedAgainThenReported() {
        // Twice: a reported failure must leave the next load its own retries.
        repeat(2) {
            val before = CredentialServer.requests
            val (response, _, error) = load("unknown-app")
            assertNull(response)
            // The first request plus RETRY_MAX retries are all spent before reporting, so a
            // RETRY_MAX of 3 would mean 4 requests per load.
            assertEquals("retry count is over ${ConfigUtil.RETRY_MAX}", error!!.message)
            assertEquals(before + ConfigUtil.RETRY_MAX + 1, CredentialServer.requests)
        }
    }

    @Test
    fun emptyAppIdAnswersAtOnce() {
        var answer: Triple<CredentialResponse?, Boolean, Throwable?>? = null
        ConfigUtil.loadConfigByAppId("") { response, asked, error -> answer = Triple(response, asked, error) }
        // No waiting here: the callback has already run, with nothing asked, by the time
        // loadConfigByAppId returns.
        assertEquals(Triple(null, false, null), answer)
    }

    @Test
    fun credentialsGoIntoAnIntentWithoutTheFileDescriptorFlag() {
        // "a".hashCode() and the expiry 1 are odd; a CredentialResponse hashes its reply's identity.
        val parcel = Parcel.obtain()
        listOf("a", "id", "key").forEach(parcel::writeString)
        parcel.writeParcelable(null, 0)
        parcel.writeLong(1)
        parcel.writeString("")
        parcel.writeString("")
        parcel.setDataPosition(0)
        // Both objects are read in turn from one parcel, the reply starting where the credential
        // stopped.
        val credential = ConfigCredential.createFromParcel(parcel)
        val reply = ConfigResponse.createFromParcel(parcel)
        val wrapped = Parcel.obtain().apply { writeParcelable(reply, 0) }
        val intent = Intent().putExtra("credential", credential as Parcelable).putExtra("reply", reply as Parcelable)
        repeat(16) {
            wrapped.setDataPosition(0)
            intent.putExtra("response$it", CredentialResponse.createFromParcel(wrapped) as Parcelable)
        }
        // hasFileDescriptors looks through every extra, so any of these Parcelables writing a
        // descriptor would make it true.
        assertFalse(intent.hasFileDescriptors())
    }

    private companion object {
        const val APP_ID = "config-test-app"
    }
}
