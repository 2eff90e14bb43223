/*
 * Checks the HttpDnsEase lifecycle. Before Initialize and after MarkDone, GetResolveForHostAsync
 * answers nothing. Initialize reports false for an empty account and reports only once for two
 * calls with an account. A resolve answers through OnResolveResult with the host's addresses split
 * into IPv4 and IPv6 lists, compared against InetAddress lookups of localhost. Each test calls
 * MarkDone first, so it begins uninitialized.
 */
package com.quametro.httpdns

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.uncaughtDuring
import java.net.Inet6Address
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpDnsEaseTest {
    /** While set, each answer holds the resolver's thread until it opens. */
    @Volatile
    private var gate: CountDownLatch? = null
    /**
     * Listener calls arrive on the resolver's thread, so they reach the test through blocking
     * queues.
     */
    private val inits = LinkedBlockingQueue<Boolean>()
    private val resolved = LinkedBlockingQueue<Triple<String, List<String>, List<String>>>()
    private val listener = object : HttpDnsEaseStateListener {
        override fun OnInitializeResult(result: Boolean) {
            inits.add(result)
        }

        override fun OnResolveResult(host: String, ipv4: ArrayList<String>, ipv6: ArrayList<String>) {
            resolved.add(Triple(host, ipv4, ipv6))
            // Awaiting the gate keeps the resolver's thread inside this callback, so MarkDone can
            // run while a second answer is still pending.
            gate?.await()
        }
    }

    @Test
    fun resolvesLocalhostOnceInitialized() {
        val context: Context = RuntimeEnvironment.getApplication()
        HttpDnsEase.MarkDone()
        HttpDnsEase.SetDevState(true)
        // This resolve comes before Initialize and must never produce an answer.
        HttpDnsEase.GetResolveForHostAsync("localhost")

        HttpDnsEase.Initialize(context, "", "secret", listener)
        assertEquals(false, inits.poll())
        HttpDnsEase.Initialize(context, "account", "secret", listener)
        HttpDnsEase.Initialize(context, "account", "secret", listener)
        assertEquals(listOf(true), inits.toList())

        HttpDnsEase.GetResolveForHostAsync("localhost")
        val (host, v4, v6) = resolved.poll(5, TimeUnit.SECONDS)!!
        val expected = InetAddress.getAllByName("localhost").partition { it !is Inet6Address }
        assertEquals("localhost", host)
        assertEquals(expected.first.map { it.hostAddress }, v4)
        assertEquals(expected.second.map { it.hostAddress }, v6)
        // Only one answer arrived, so the resolve made before Initialize was neither queued nor
        // replayed.
        assertTrue(resolved.isEmpty())

        HttpDnsEase.MarkDone()
        HttpDnsEase.GetResolveForHostAsync("localhost")
        assertEquals(null, resolved.poll(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun markDoneWhileAnAnswerIsPendingDropsIt() {
        HttpDnsEase.MarkDone()
        HttpDnsEase.Initialize(RuntimeEnvironment.getApplication(), "account", "secret", listener)
        val held = CountDownLatch(1).also { gate = it }
        val thrown = uncaughtDuring {
            HttpDnsEase.GetResolveForHostAsync("localhost")
            HttpDnsEase.GetResolveForHostAsync("localhost")
            // The first answer now sits blocked on the gate, and the second request is still
            // behind it.
            resolved.poll(5, TimeUnit.SECONDS)!!
            HttpDnsEase.MarkDone()
            held.countDown()
            Thread.sleep(300)
        }
        // No uncaught exception and no second answer: the resolve still pending at MarkDone is
        // dropped.
        assertEquals(listOf<Throwable>() to null, thrown to resolved.poll())
    }
}
