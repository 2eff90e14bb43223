/*
 * Covers two parts of crash tracking. BaoCrashTrack.start is judged by the last message it logs
 * under its tag with debug on. ProcessDetailsProvider is judged against a process list set on the
 * shadow ActivityManager, using the app's own uid and process name from applicationInfo.
 */
package com.quametro.platform.diagnostic

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.os.Process
import org.robolectric.RuntimeEnvironment
import com.aliyun.emas.apm.crash.ProcessDetailsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BaoCrashTrackTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Returns the newest message under the BaoCrashTrack tag, or null if nothing was logged.
     */
    private fun startLog(): String? = ShadowLog.getLogsForTag("BaoCrashTrack").lastOrNull()?.msg

    @Test
    fun startSucceedsOnlyWithKeyAndSecret() {
        BaoCrashTrack.SetDebug(true)
        BaoCrashTrack.start(context, "app", "key", "secret")
        assertEquals("初始化 true", startLog())
        // An empty secret alone is enough to make start report false.
        BaoCrashTrack.start(context, "app", "key", "")
        assertEquals("初始化 false", startLog())
    }

    /**
     * Every fake process gets importance 100, so a 0 in the current-process details shows they did
     * not come from this list.
     */
    private fun process(name: String, pid: Int, uid: Int) =
        RunningAppProcessInfo(name, pid, null).apply { this.uid = uid; importance = 100 }

    @Test
    fun listsSameUidProcessesAndFlagsTheDefaultOne() {
        val uid = context.applicationInfo.uid
        val main = context.applicationInfo.processName
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The third process has another uid and must be left out; only the entry named exactly
        // like the app's main process is flagged as default.
        shadowOf(am).setProcesses(listOf(process(main, 11, uid), process("$main:push", 12, uid), process("other", 13, uid + 1)))

        val listed = ProcessDetailsProvider.listSameUidProcesses(context)
        assertEquals(listOf(main to true, "$main:push" to false), listed.map { it.processName to it.isDefaultProcess })

        // The current pid is not listed, so the details are built from the process name alone.
        val current = ProcessDetailsProvider.getCurrentProcessDetails(context)
        assertEquals(Process.myPid(), current.pid)
        assertEquals(ProcessDetailsProvider.getCurrentProcessName(), current.processName)
        assertEquals(0, current.importance)
        assertFalse(current.isDefaultProcess)
    }
}
