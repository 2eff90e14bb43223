/*
 * Builds crash-report process records: it lists running processes sharing the app's uid, flagging
 * the one named like the application's default process, and finds the current process by pid
 * there, else builds a record by hand.
 */
package com.aliyun.emas.apm.crash

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport.Session.Event.Application.ProcessDetails

object ProcessDetailsProvider {
  fun listSameUidProcesses(context: Context): List<ProcessDetails> {
    val appInfo = context.applicationInfo
    val currentUid = appInfo.uid
    val defaultProcessName = appInfo.processName
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // A failed cast, a null process list or null entries all reduce to an empty list, so callers
    // get an empty result rather than an error.
    val running = am?.runningAppProcesses?.filterNotNull() ?: emptyList()
    return running.filter { it.uid == currentUid }.map { proc ->
      ProcessDetails.builder()
        .setProcessName(proc.processName)
        .setPid(proc.pid)
        .setImportance(proc.importance)
        .setDefaultProcess(proc.processName == defaultProcessName)
        .build()
    }
  }

  fun getCurrentProcessDetails(context: Context): ProcessDetails {
    val myPid = android.os.Process.myPid()
    // Prefer the exact ProcessDetails from the running list to include importance/default flag
    val fromList = listSameUidProcesses(context).firstOrNull { it.pid == myPid }
    // When the current pid is not in the list, the fallback record carries importance 0 and is not
    // marked as the default process.
    return fromList ?: createProcessDetails(getCurrentProcessName(), myPid)
  }

  fun createProcessDetails(
    processName: String,
    pid: Int = 0,
    importance: Int = 0,
    isDefaultProcess: Boolean = false
  ): ProcessDetails {
    return ProcessDetails.builder()
      .setProcessName(processName)
      .setPid(pid)
      .setImportance(importance)
      .setDefaultProcess(isDefaultProcess)
      .build()
  }

  /**
   * Below API 28 this returns an empty string, and on API 28 to 32 a null name from Application
   * also becomes empty.
   */
  fun getCurrentProcessName(): String {
    return when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
        android.os.Process.myProcessName()
      }
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
        Application.getProcessName() ?: ""
      }
      else -> ""
    }
  }
}
