/*
 * Adapts one stored object to four callback interfaces, and each method casts target to the type
 * it needs. For results, target is a state holding a function. For IME content, it is a view. For
 * the event-listener factories, it is a ready-made Coil or OkHttp listener. Only the interface
 * matching what target actually holds can be used without a cast failure.
 */
package app.ui

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.compose.runtime.State
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import coil.EventListener
import coil.request.ImageRequest
import okhttp3.Call

class ListenerAdapter(@JvmField val target: Any?) : ActivityResultCallback<Any?>, InputConnectionCompat.OnCommitContentListener,
    EventListener.Factory, okhttp3.EventListener.Factory {

    /**
     * The state's value is read at each result, so replacing it changes which function receives
     * later results.
     */
    override fun onActivityResult(result: Any?) {
        ((target as State<*>).value as Function1<Any?, Any?>).invoke(result)
    }

    override fun onCommitContent(info: InputContentInfoCompat, flags: Int, bundle: Bundle?): Boolean {
        val view = target as View
        var extras = bundle
        // On API 25+ the permission is requested only when the IME sets flag 1
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                info.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            // The wrapped object goes into a copy of the extras, so the bundle passed in is left
            // unchanged.
            val contentInfo = info.unwrap() as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }
        val clipData = ClipData(
            info.description,
            ClipData.Item(info.contentUri)
        )
        val builder = ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD)
        builder.setLinkUri(info.linkUri)
        builder.setExtras(extras)
        // performReceiveContent returns whatever content the view did not consume, so true means
        // it took all of it.
        return ViewCompat.performReceiveContent(view, builder.build()) == null
    }

    // As an event-listener factory, every request or call gets the one listener target holds.
    override fun create(request: ImageRequest): EventListener {
        return target as EventListener
    }

    override fun create(call: Call): okhttp3.EventListener {
        return target as okhttp3.EventListener
    }
}
