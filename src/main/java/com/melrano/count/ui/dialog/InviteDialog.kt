/*
 * Shows a full-screen card with the signed-in user's name, id and avatar, the invite code and a QR
 * code built from qrContent, and turns its buttons into share, copy and save actions. onCreate
 * binds the views, fills them from App.userInfo and the constructor arguments, then wires clicks.
 * Sharing and copying use one link rule in shareLink. Saving draws shareCard into a bitmap inside
 * dialogScope; without storage permission, this instance waits in a companion weak reference until
 * onStoragePermissionResult resumes the save.
 */
package com.melrano.count.ui.dialog

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.common.utils.AlbumSaver
import com.melrano.count.common.utils.ClipboardUtils
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.QrCodeUtil
import com.melrano.count.common.utils.ToastUtil

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 邀请弹窗：展示用户信息、邀请码与二维码，支持系统分享、复制链接和保存分享卡到相册。 */
class InviteDialog(
    context: Context,
    private val inviteCode: String,
    private val qrContent: String = inviteCode
) : Dialog(context, R.style.FullScreenDialog) {

    private lateinit var shareCard: ConstraintLayout
    private lateinit var avatar: ImageView
    private lateinit var nickName: TextView
    private lateinit var uid: TextView
    private lateinit var inviteCodeTv: TextView
    private lateinit var qrCode: ImageView
    private lateinit var btnClose: ImageView
    private lateinit var btnWeiXin: LinearLayout
    private lateinit var btnMoment: LinearLayout
    private lateinit var btnSave: LinearLayout
    private lateinit var btnCopy: LinearLayout

    /**
     * Main-dispatcher scope that owns the save coroutines; dismiss cancels its Job.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * close fires after the close button dismisses; complete fires only after a successful album
     * save.
     */
    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_invite)
        // Views must be bound before initData writes to them and before initClick attaches
        // listeners.
        initView()
        initData()
        initClick()
    }

    private fun initView() {
        shareCard = findViewById(R.id.shareCard)
        avatar = findViewById(R.id.avatar)
        nickName = findViewById(R.id.nickName)
        uid = findViewById(R.id.uid)
        inviteCodeTv = findViewById(R.id.inviteCode)
        qrCode = findViewById(R.id.qrCode)
        btnClose = findViewById(R.id.btnClose)
        btnWeiXin = findViewById(R.id.btnWeiXin)
        btnMoment = findViewById(R.id.btnMoment)
        btnSave = findViewById(R.id.btnSave)
        btnCopy = findViewById(R.id.btnCopy)
    }

    private fun initData() {
        val user = App.userInfo
        nickName.text = user.nickname
        uid.text = "UID：${user.id}"
        inviteCodeTv.text = "邀请码：$inviteCode"
        GlideUtil.loadCircleImage(context, user.avatarUrl, avatar)
        // Converts 60dp to pixels with rounding: at density 3.0 this is 60*3+0.5 = 180.5, which
        // truncates to 180 px.
        val qrSize = (60 * context.resources.displayMetrics.density + 0.5f).toInt()
        // A null QR result leaves the image view as the layout set it.
        QrCodeUtil.createQrCode(qrContent, qrSize)?.let(qrCode::setImageBitmap)
    }

    private fun initClick() {
        btnClose.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        btnWeiXin.setOnClickListener { shareLinkBySystem() }
        btnMoment.setOnClickListener { saveShareCardToAlbum() }
        btnCopy.setOnClickListener { copyLink() }
        btnSave.setOnClickListener { saveShareCardToAlbum() }
    }

    /** 分享/复制用的链接：[qrContent] 为空白时回落到邀请码。 */
    private fun shareLink(): String = qrContent.ifBlank { inviteCode }

    /** 通过系统分享面板把邀请码与分享链接发出去，由用户自行选择渠道。 */
    private fun shareLinkBySystem() {
        // With default arguments qrContent equals inviteCode, so the link is blank only when both
        // are blank; inviteCode "AB12" with qrContent "" gives "AB12".
        val link = shareLink()
        if (link.isBlank()) {
            ToastUtil.showMessage("分享链接加载中，请稍后重试", window)
            return
        }
        val text = "邀请你一起玩，邀请码：$inviteCode\n$link"
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            putExtra(Intent.EXTRA_SUBJECT, "邀请你一起玩")
        }
        // Any throwable, including a ClassCastException from hostActivity, is logged and shown as
        // a toast instead of crashing.
        try {
            hostActivity().startActivity(Intent.createChooser(send, "分享到"))
        } catch (e: Throwable) {
            LogUtil.e(TAG, "shareLinkBySystem -> ${e.message}")
            ToastUtil.showMessage("分享失败，请稍后重试", window)
        }
    }

    private fun copyLink() {
        val link = shareLink()
        if (link.isBlank()) {
            ToastUtil.showMessage("分享链接加载中，请稍后重试", window)
            return
        }
        ClipboardUtils.clip(context, link)
        ToastUtil.showMessage("链接已复制", window)
    }

    /** 把当前 dialog 的分享卡转为位图并写入系统相册。*/
    private fun saveShareCardToAlbum() {
        if (!AlbumSaver.hasStoragePermission(context)) {
            // 权限结果到达 onStoragePermissionResult 时再继续保存
            pendingPermissionDialog = WeakReference(this)
            // The request goes to the host Activity, so the result arrives there, not in this
            // dialog.
            ActivityCompat.requestPermissions(
                hostActivity(),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_STORAGE_PERMISSION
            )
            return
        }
        saveShareCardNow()
    }

    private fun saveShareCardNow() {
        // Runs on Main because the toasts, rendering and listener call all touch the UI.
        dialogScope.launch {
            ToastUtil.showMessage("正在保存...", window)
            val bitmap = withContext(Dispatchers.Main) { toBitmap(shareCard) }
            // True leads to the success toast and tipListener.complete; false leads to a log entry
            // and an error toast.
            val ok = AlbumSaver.saveBitmap(context, bitmap, "AIChat_Invite")
            if (ok) {
                ToastUtil.showMessage("已保存到相册", window)
                tipListener?.complete()
            } else {
                LogUtil.e(TAG, "saveShareCardToAlbum -> 写入相册失败")
                ToastUtil.showMessage("保存失败，请稍后重试", window)
            }
        }
    }

    /** dialog 所属的宿主 Activity，用于发起 Intent/权限请求。 */
    private fun hostActivity(): Activity {
        // Walks the baseContext chain until an Activity appears, so a dialog built on a wrapped
        // context still finds its Activity.
        var c: Context = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        // Reached only when the chain holds no Activity; the cast then throws ClassCastException.
        return context as Activity
    }

    override fun dismiss() {
        // A save still in progress stops at its next suspension point instead of finishing after
        // the dialog is gone.
        dialogScope.coroutineContext[Job]?.cancel()
        super.dismiss()
    }

    interface TipListener {
        /** 取消/关闭 */
        fun close()

        /** 分享卡保存完成 */
        fun complete()
    }

    /**
     * Prefers the laid-out size, then the measured one. If either side is still 0, the view is
     * measured with UNSPECIFIED specs and laid out at 0,0 at its natural size. A 300x0 view is
     * therefore remeasured, since createBitmap rejects a zero dimension.
     */
    internal fun toBitmap(view: View): Bitmap {
        val w = if (view.width > 0) view.width else view.measuredWidth
        val h = if (view.height > 0) view.height else view.measuredHeight
        val (bw, bh) = if (w > 0 && h > 0) {
            w to h
        } else {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.measuredWidth to view.measuredHeight
        }
        val bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    companion object {
        private const val TAG = "InviteDialog"

        /** 请求 WRITE_EXTERNAL_STORAGE 的 request code，与 [onStoragePermissionResult] 衔接。 */
        private const val REQUEST_STORAGE_PERMISSION = 3005

        /** 等待权限结果的 InviteDialog 弱引用，授权回调到达时唤起保存逻辑。 */
        private var pendingPermissionDialog: WeakReference<InviteDialog>? = null

        /**
         * 存储权限请求结果，回流到等待中的 InviteDialog：
         * 授予则直接保存到相册，拒绝则提示。其余 request code 直接忽略。
         */
        fun onStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
            // Other request codes are ignored.
            if (requestCode != REQUEST_STORAGE_PERMISSION) return
            val dialog = pendingPermissionDialog?.get()
            // Cleared before branching, so each result is used once.
            pendingPermissionDialog = null
            // An empty grant array counts as a denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showMessage("需要存储权限才能保存图片", dialog?.window)
                return
            }
            // When the dialog has already been collected, this is null and nothing is saved.
            dialog?.saveShareCardNow()
        }
    }
}
