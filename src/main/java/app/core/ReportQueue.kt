/*
 * Keeps pending reports as a JSON array in SharedPreferences and uploads them in batches. enqueue
 * appends under the object's monitor. flushPending is serialized by a Mutex; it sends a snapshot
 * and, on success, removes only that many entries from the front, so reports added during the
 * upload stay queued. runPeriodicFlush repeats the flush every minute until its coroutine is
 * cancelled.
 */
package app.core

import android.content.Context
import android.util.Log
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.SubmitReportsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.coroutineContext

/**
 * 统计/崩溃/反馈上报队列：先写入本地，再批量提交到 api/user/report；提交失败的留到下次。
 */
class ReportQueue(context: Context, private val apiService: ApiService) {
    private val prefs = context.getSharedPreferences("report_queue", Context.MODE_PRIVATE)
    private val flushLock = Mutex()

    /** IO 线程上的队列作用域；一个任务失败不影响其他任务。 */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 周期提交任务，App 启动时替换、退出时取消。 */
    var flushJob: Job? = null

    init {
        instance = this
    }

    /** 加入一条上报，等下次提交。 */
    fun enqueue(type: String, data: JSONObject) {
        // The monitor makes load, append and save atomic against a flush that trims the same
        // stored array.
        synchronized(this) {
            val pending = load()
            pending.put(JSONObject().put("type", type).put("data", data).put("timestamp", System.currentTimeMillis()))
            save(pending)
        }
    }

    suspend fun runPeriodicFlush() {
        while (coroutineContext.isActive) {
            // The delay comes first, so the first upload happens a full interval after start.
            delay(FLUSH_INTERVAL_MS)
            flushPending()
        }
    }

    /** 提交当前所有待传上报；成功后只移除已提交的部分。 */
    suspend fun flushPending() = flushLock.withLock {
        // flushLock stops a second flush from sending the same snapshot while one is still in
        // flight.
        val batch = synchronized(this) { load() }
        if (batch.length() == 0) return@withLock
        try {
            val response = apiService.submitReports(SubmitReportsRequest(batch.toString()))
            if (response.isSuccessful && (response.body()?.code == 0 || response.body()?.code == 200)) {
                synchronized(this) {
                    val pending = load()
                    val rest = JSONArray()
                    // Example: a snapshot of 3 is sent and 2 more are enqueued meanwhile, so
                    // pending holds 5 and only entries 3 and 4 are kept.
                    for (i in batch.length() until pending.length()) rest.put(pending.get(i))
                    save(rest)
                }
            } else {
                Log.w(TAG, "Report upload failed: HTTP ${response.code()} ${response.body()?.message}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Report upload failed: ${e.message}")
        }
    }

    /**
     * Unreadable stored JSON is treated as empty, so the next save overwrites it.
     */
    private fun load(): JSONArray =
        try { JSONArray(prefs.getString(KEY_PENDING, "[]")) } catch (e: Exception) { JSONArray() }

    private fun save(pending: JSONArray) {
        // commit writes synchronously, so the data is on disk when save returns.
        prefs.edit().putString(KEY_PENDING, pending.toString()).commit()
    }

    companion object {
        private const val TAG = "ReportQueue"
        private const val KEY_PENDING = "pending_reports"
        private const val FLUSH_INTERVAL_MS = 60_000L

        /** 最近创建的队列（由 Koin 单例创建）；尚未创建时为 null。 */
        @Volatile
        var instance: ReportQueue? = null
            private set
    }
}
