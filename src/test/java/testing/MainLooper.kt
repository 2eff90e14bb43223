package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs what was posted to the main looper, every 10 ms, until condition holds; fails after timeoutMs. */
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        Thread.sleep(10)
    }
}
