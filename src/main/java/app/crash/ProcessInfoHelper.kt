/*
 * Builds crash-report ProcessInfo records for Android processes that share the app's UID. Every
 * record goes through buildProcessInfo, which copies name, pid, importance and the default-process
 * flag into a ProcessInfo builder. getSameUidProcesses asks ActivityManager for the running
 * processes, keeps those whose uid matches the app's, and flags the one named like the
 * application's declared process. findCurrentProcess picks this process's pid from that list, or
 * builds a record from the platform's own process-name API if the pid is absent.
 */
package app.crash

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import crashreport.CrashReport.Session.Event.Application.ProcessInfo

/**
 * Helper class to collect information about Android processes in the same UID.
 */
object ProcessInfoHelper {
    /**
     * Create a ProcessInfo object based on provided parameters.
     */
    fun create(
        processName: String,
        pid: Int,
        importance: Int,
    ): ProcessInfo {
        // isDefaultProcess is always false here, even when processName is the package's default
        // process.
        return buildProcessInfo(
            processName = processName,
            pid = pid,
            importance = importance,
            isDefaultProcess = false
        )
    }

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): ProcessInfo {
        return ProcessInfo.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setIsDefaultProcess(isDefaultProcess)
            .build()
    }

    /**
     * Collect process information for processes in the same UID as the app.
     */
    fun getSameUidProcesses(context: Context): List<ProcessInfo> {
        val uid = context.applicationInfo.uid
        val packageDefaultProcess = context.applicationInfo.processName
        // The safe cast gives null if the service is missing or of another type; with ?. and
        // orEmpty below, the list is then empty instead of the call throwing.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val processes = manager?.runningAppProcesses.orEmpty()

        return processes
            .filterNotNull()
            .filter { process -> process.uid == uid }
            .map { process ->
                buildProcessInfo(
                    processName = process.processName,
                    pid = process.pid,
                    importance = process.importance,
                    isDefaultProcess = process.processName == packageDefaultProcess
                )
            }
    }

    /**
     * Find the current process information.
     */
    fun findCurrentProcess(context: Context): ProcessInfo {
        val myPid = android.os.Process.myPid()
        // The fallback is used whenever the pid is not in the list, including when the list is
        // empty; that record keeps the default importance 0 and isDefaultProcess false.
        return getSameUidProcesses(context).firstOrNull { it.pid == myPid }
            ?: buildProcessInfo(currentProcessName(), myPid)
    }

    /**
     * API 33+ uses Process.myProcessName, API 28+ uses Application.getProcessName with null turned
     * into an empty string, and older releases always get an empty string.
     */
    private fun currentProcessName(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                android.os.Process.myProcessName()

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                Application.getProcessName().orEmpty()

            else -> ""
        }
    }
}
