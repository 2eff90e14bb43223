package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Idles the main looper every 10 ms until the condition holds or ms pass; returns the condition. */
fun idleFor(ms: Long, condition: () -> Boolean = { false }): Boolean {
    val end = System.currentTimeMillis() + ms
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return condition()
}

/** Idles the main looper until the condition holds, failing after timeoutMs. */
fun awaitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    check(idleFor(timeoutMs, condition)) { "condition not met within $timeoutMs ms" }
}
