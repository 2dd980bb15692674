/*
 * Builds view models for ViewModelProvider by integer type: TYPE_MAIN yields MainViewModel and any
 * other value yields ChannelViewModel. modelClass is never read, so callers must request the
 * matching class.
 */
package app.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.model.ChannelViewModel

class ViewModelFactory(
    val type: Int
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (type) {
            TYPE_MAIN -> MainViewModel() as T
            else -> ChannelViewModel() as T
        }
    }

    companion object {
        const val TYPE_MAIN = 0
    }
}
