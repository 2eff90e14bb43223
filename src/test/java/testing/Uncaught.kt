package testing

import java.util.concurrent.CopyOnWriteArrayList

/** Runs block and returns what was thrown, uncaught, on other threads meanwhile. */
fun uncaughtDuring(block: () -> Unit): List<Throwable> {
    val thrown = CopyOnWriteArrayList<Throwable>()
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
    try {
        block()
    } finally {
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }
    return thrown
}
