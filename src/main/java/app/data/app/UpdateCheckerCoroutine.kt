/*
 * Decides which update to offer, if any. It asks the repository's API service, drops non-updates
 * and optional updates skipped recently, and turns any exception into a logged null.
 */
package app.data.app

import android.content.Context
import android.util.Log
import com.galberen.vpn.data.model.UpdateInfo
import kotlinx.coroutines.CoroutineScope

class UpdateCheckerCoroutine(
    val checker: UpdateRepository
) : suspend (CoroutineScope) -> UpdateInfo? {

    override suspend fun invoke(scope: CoroutineScope): UpdateInfo? {
        try {
            val response = checker.apiService.checkUpdate("1.1.1", 2)
            if (response.isSuccessful) {
                val info = response.body()?.data
                // A failed response, a null body, null data or a false needUpdate all end in null.
                if (info != null && info.needUpdate) {
                    if (!info.force) {
                        val prefs = checker.context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
                        val skipTs = prefs.getLong("skip_timestamp", 0)
                        // This is 86,400,000 ms. A skip 3 hours ago gives 10,800,000 < 86,400,000,
                        // so null is returned. With no stored skip, the default 0 makes the gap
                        // huge, so info is returned.
                        val oneDay = 24 * 60 * 60 * 1000L
                        // An optional update skipped less than a day ago is not offered again
                        if (System.currentTimeMillis() - skipTs < oneDay) {
                            return null
                        }
                    }
                    return info
                }
            }
            return null
        } catch (e: Exception) {
            Log.w("UpdateChecker", "Version check failed: ${e.message}")
            return null
        }
    }
}
