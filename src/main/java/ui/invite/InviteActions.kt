/*
 * Two click handlers for the invite screen, each a plain () -> Unit so it can be passed straight
 * to onClick. InviteClickAction copies the link, shows a toast, then opens the share chooser with
 * text built from the server's share text or a reward sentence. PosterActionListener first writes
 * the poster bitmap into MediaStore and stops with a toast if that fails. After a successful save,
 * kind 0 just confirms it, while any other kind shares the stored image's content Uri.
 */
package ui.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import com.galberen.vpn.data.model.InviteInfo

/**
 * 一键邀请：复制邀请链接到剪贴板，再用系统分享面板发出邀请文案。
 */
class InviteClickAction(
    private val inviteInfo: InviteInfo?,
    private val inviteeReward: Int,
    private val inviteLink: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Nothing to invite with until the link has loaded.
        if (inviteLink.isEmpty()) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("invite_link", inviteLink))
        Toast.makeText(context, "邀请链接已复制", Toast.LENGTH_SHORT).show()
        // The server's share text is used when it has one; the link is added if the text lacks it.
        val base = inviteInfo?.shareText?.takeIf { it.isNotBlank() }
            ?: "通过我的邀请链接注册，即可领取 $inviteeReward 天会员："
        // Example: with no share text and a reward of 7, the fallback sentence says 7 days and the
        // link is appended right after its colon.
        val text = if (base.contains(inviteLink)) base else base + inviteLink
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        context.startActivity(Intent.createChooser(send, "邀请好友").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * 海报按钮：kind 0 保存到相册，kind 1 分享给好友（先存入相册，再分享其图片地址）。
 */
class PosterActionListener(
    private val bitmap: Bitmap?,
    private val context: Context,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (bitmap == null) {
            Toast.makeText(context, "海报生成失败", Toast.LENGTH_SHORT).show()
            return
        }
        val uri = savePoster(bitmap)
        if (uri == null) {
            Toast.makeText(context, "保存失败，请重试", Toast.LENGTH_SHORT).show()
            return
        }
        // Any kind other than 0 goes to sharing.
        when (kind) {
            0 -> Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
            else -> {
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant lets the receiving app open the MediaStore Uri.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(send, "分享海报").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    /** Writes the poster as a PNG into the shared Pictures collection and returns its Uri. */
    private fun savePoster(bmp: Bitmap): Uri? = try {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "invite_poster_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH is only set from API 29 (Q), the first level that has this column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // A null Uri from insert skips writing and is returned, which invoke treats as a failed
        // save.
        uri?.also { resolver.openOutputStream(it)?.use { out -> bmp.compress(Bitmap.CompressFormat.PNG, 100, out) } }
    } catch (e: Exception) {
        Log.e("InviteScreen", "保存海报失败", e)
        null
    }
}
