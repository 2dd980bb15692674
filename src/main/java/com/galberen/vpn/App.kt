/*
 * Starts Koin with the app module and then brings up app-wide services on the injected objects.
 * onCreate registers a connectivity callback for networks with internet capability, preloads the
 * WebView pool once, keeps the previous uncaught-exception handler on the crash store before
 * installing CrashHandler, queues any crash saved by the last run, and starts report flushing.
 * onTerminate cancels the flush job, unregisters the network callback, stops the health checker
 * and destroys the pooled WebViews. The injected properties are lazy, so startKoin has to run
 * before any of them is first read.
 */
package com.galberen.vpn

import android.app.Application
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.vpn.VpnManager
import app.vpn.connect.NetworkChangeCallback
import app.vpn.connect.VpnHealthChecker
import app.vpn.connect.VpnNetworkController
import app.core.CrashHandler
import app.core.CrashStore
import app.core.ReportQueue
import app.device.WebViewPool
import app.di2.AppModule
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class App : Application() {

    /**
     * Resolved through Koin on first access, so reading any of these before startKoin in onCreate
     * would fail.
     */
    private val networkMonitor: VpnNetworkController by inject()
    private val vpnManager: VpnManager by inject()
    private val healthChecker: VpnHealthChecker by inject()
    private val reportCollector: ReportQueue by inject()
    private val crashReporter: CrashStore by inject()

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            modules(AppModule.appModule)
        }
        CacheManager.init(this)
        vpnManager.setHealthChecker(healthChecker)

        val monitor = networkMonitor
        // The callback is registered only when the controller is not already monitoring, and
        // isMonitoring is set only after registration succeeds, so a failed registration is logged
        // and leaves monitoring off.
        if (!monitor.isMonitoring) {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            val callback = NetworkChangeCallback(monitor)
            // Kept on the controller so onTerminate can find the same callback object and
            // unregister it.
            monitor.networkCallback = callback
            try {
                monitor.connectivityManager.registerNetworkCallback(request, callback)
                monitor.isMonitoring = true
                monitor.refreshNetworkState()
            } catch (e: Exception) {
                Log.e("NetworkMonitor", "Failed to register network callback: " + e.message)
            }
        }

        // The flag is set before the coroutine is launched, so a repeat call finds it true and
        // starts no second preload; startTime is taken here and passed to preloadAll.
        if (!WebViewPool.isPreloaded) {
            WebViewPool.isPreloaded = true
            val startTime = System.currentTimeMillis()
            WebViewPool.scope.launch { WebViewPool.preloadAll(this@App, startTime) }
        }

        val crashStore = crashReporter
        // The current default handler is saved on the crash store before CrashHandler replaces it,
        // so it stays reachable after the swap.
        crashStore.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(crashStore))
        // 上传上次运行时保存的崩溃记录
        val pending = crashStore.prefs.getString("pending_crash", null)
        if (pending != null) {
            try {
                val json = JSONObject(pending)
                // The saved crash is removed only after it is queued; with unparsable JSON it
                // stays for the next launch.
                reportCollector.let { queue ->
                    queue.enqueue("crash", json)
                    crashStore.prefs.edit().remove("pending_crash").apply()
                }
            } catch (e: Exception) {
                Log.e("CrashReporter", "Failed to upload pending crash: " + e.message)
            }
        }

        val collector = reportCollector
        // Any earlier periodic job is cancelled first so only one runPeriodicFlush loop runs per
        // collector; flushPending runs once alongside it in the same scope.
        collector.flushJob?.cancel()
        collector.flushJob = collector.scope.launch { collector.runPeriodicFlush() }
        collector.scope.launch { collector.flushPending() }
    }

    override fun onTerminate() {
        // Android does not call onTerminate on production devices, so this teardown only runs
        // where the platform invokes it.
        reportCollector.flushJob?.cancel()

        val monitor = networkMonitor
        monitor.networkCallback?.let { callback ->
            try {
                monitor.connectivityManager.unregisterNetworkCallback(callback)
            } catch (e: Exception) {
                Log.w("NetworkMonitor", "Failed to unregister callback: " + e.message)
            }
        }
        // Cleared even when unregistering threw, so a later onCreate sees isMonitoring false and
        // registers a fresh callback.
        monitor.networkCallback = null
        monitor.isMonitoring = false
        monitor.monitorJob?.cancel()

        healthChecker.stop()

        // The preload scope is cancelled before the pool is drained; each polled WebView goes
        // through destroyWebView, and isPreloaded is reset so a later onCreate preloads again.
        WebViewPool.scope.cancel()
        while (WebViewPool.pool.isNotEmpty()) {
            WebViewPool.pool.poll()?.let { WebViewPool.destroyWebView(it) }
        }
        WebViewPool.isPreloaded = false
        super.onTerminate()
    }
}
