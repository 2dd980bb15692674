/*
 * Gathers six device checks into one result: check reads a system property, build fields, fixed su
 * paths, a class lookup and the Android CA keystore, and isSafe reduces the flags to one verdict.
 */
package app.security

import android.content.Context
import android.os.Build
import android.os.Debug
import java.io.File
import java.security.KeyStore

/**
 * 设备安全检测结果；isSafe() 仅在所有检测项都未命中时为 true。
 */
data class SecurityCheckResult(
    val proxyDetected: Boolean,
    val userCertsDetected: Boolean,
    val debuggerAttached: Boolean,
    val rootDetected: Boolean,
    val emulatorDetected: Boolean,
    val hookDetected: Boolean,
) {
    fun isSafe(): Boolean =
        !proxyDetected && !userCertsDetected && !debuggerAttached && !rootDetected && !emulatorDetected && !hookDetected

    /**
     * Each flag is computed once, when check is called. An unset or empty http.proxyHost counts as
     * no proxy, and hookDetected is true only if that class loads.
     */
    companion object {
        /** 执行全部检测 */
        fun check(context: Context): SecurityCheckResult = SecurityCheckResult(
            proxyDetected = !System.getProperty("http.proxyHost").isNullOrEmpty(),
            userCertsDetected = hasUserCerts(),
            debuggerAttached = Debug.isDebuggerConnected(),
            rootDetected = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() },
            emulatorDetected = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk"),
            hookDetected = runCatching { Class.forName("de.robv.android.xposed.XposedBridge") }.isSuccess,
        )

        /**
         * load(null) opens the store without a password. Any exception while opening it or listing
         * aliases is caught and reported as false.
         */
        private fun hasUserCerts(): Boolean = runCatching {
            val ks = KeyStore.getInstance("AndroidCAStore").apply { load(null) }
            ks.aliases().toList().any { it.startsWith("user:") }
        }.getOrDefault(false)
    }
}
