package app.ui

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.compose.runtime.State
import androidx.core.view.ViewCompat
import androidx.core.view.e_2
import androidx.fragment.app.o1_2
import callbacks.CompatListener
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest
import compat.ImplHolder
import inputcontent.InputContentInfoImpl
import okhttp3.Call
import okhttp3.internal.Util

/**
 * Each override casts target to the type its interface needs, so an instance works only through
 * the interface that matches what target holds.
 */
class ListenerAdapter(@JvmField val target: Any?) : ActivityResultCallback<Any?>, CompatListener,
    EventListener.Factory, okhttp3.EventListener.Factory {

    /**
     * target must be a State whose value is a one-argument function; the value is read on every
     * result, so the latest function gets it.
     */
    override fun onActivityResult(result: Any?) {
        ((target as State<*>).value as Function1<Any?, Any?>).invoke(result)
    }

    override fun onCommitContent(info: ImplHolder, flags: Int, bundle: Bundle?): Boolean {
        val view = target as View
        var extras = bundle
        // On API 25+ the permission is requested only when the IME sets flag 1
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                (info.impl as InputContentInfoImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // If the permission request throws, nothing is handed to the view and the IME is
                // told the commit failed.
                return false
            }
            val contentInfo = (info.impl as InputContentInfoImpl).inputContentInfo() as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }
        val clipData = ClipData(
            (info.impl as InputContentInfoImpl).description(),
            ClipData.Item((info.impl as InputContentInfoImpl).contentUri())
        )
        val builder = ImplHolder(clipData, 2)
        (builder.impl as e_2).b((info.impl as InputContentInfoImpl).linkUri())
        (builder.impl as e_2).a(extras)
        // performReceiveContent returns whatever the view did not consume, so true means the view
        // took all of it.
        return ViewCompat.performReceiveContent(view, (builder.impl as e_2).build()) == null
    }

    override fun create(request: ImageRequest): EventListener {
        return ImageLoader.Builder.a(target as EventListener, request)
    }

    override fun onCancel() {
        (target as o1_2).a()
    }

    override fun create(call: Call): okhttp3.EventListener {
        return Util.a(target as okhttp3.EventListener, call)
    }
}
