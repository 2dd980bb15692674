/*
 * Reads the app's CHANNEL manifest meta-data value, and falls back to "official" when it is absent
 * or the lookup throws.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager

/** 渠道号：取自清单 meta-data "CHANNEL"，未配置时为 "official"。 */
object ChannelUtils {
    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: "official"
    } catch (e: Exception) {
        "official"
    }
}
