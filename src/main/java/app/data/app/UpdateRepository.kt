package app.data.app

import android.content.Context
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.model.UpdateInfo
import kotlinx.coroutines.coroutineScope

/**
 * Holds the context for preferences and the API service for update checks.
 */
class UpdateRepository(
    val context: Context,
    val apiService: ApiService
) {
    /** The update to offer now, or null (see [UpdateCheckerCoroutine]). */
    suspend fun checkForUpdate(): UpdateInfo? = coroutineScope { UpdateCheckerCoroutine(this@UpdateRepository).invoke(this) }
}
