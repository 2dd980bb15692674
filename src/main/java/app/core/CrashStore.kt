/*
 * Serializes a crash's thread, exception, message, stack trace and device details into one JSON
 * string under a single preferences key.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import org.json.JSONObject
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 崩溃记录：崩溃时同步写入 "pending_crash"，下次启动由 App 交给 ReportQueue。
 */
class CrashStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("crash_store", Context.MODE_PRIVATE)

    /** 安装 CrashHandler 前的系统处理器，记录完成后交还给它。 */
    var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun save(thread: Thread, throwable: Throwable) {
        // The stack trace is cut to its first 8000 characters before it is stored.
        val stack = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()
        // There is one slot, so a second crash before the stored one is picked up replaces it. A
        // null message or null build value is stored as an empty string.
        val json = JSONObject()
            .put("thread", thread.name)
            .put("exception", throwable.javaClass.name)
            .put("message", throwable.message ?: "")
            .put("stack_trace", stack.take(8000))
            .put("device_model", Build.MODEL ?: "")
            .put("os_version", Build.VERSION.RELEASE ?: "")
            .put("timestamp", System.currentTimeMillis())
        // 进程即将结束，必须同步写入
        prefs.edit().putString("pending_crash", json.toString()).commit()
    }
}
