package app.data.app

import android.content.Context
import com.galberen.vpn.data.api.ApiService

/**
 * Holds the context for preferences and the API service for update checks.
 */
class UpdateRepository(
    val context: Context,
    val apiService: ApiService
)
