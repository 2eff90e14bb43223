package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until the condition holds, failing after timeoutMs. */
fun awaitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(15)
    }
}
