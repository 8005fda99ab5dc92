/*
 * Drives the account page of the main screen: it renders the signed-in user's profile, membership,
 * badges, coin balance, roles and banner from MineViewModel results, and routes taps to other
 * activities. Data flows one way: initData, onResume and onHiddenChanged ask the view model to
 * load, and the observers set up in initObserver render what comes back. Nickname and avatar
 * changes share one pending-edit state, which moves from an options request through an optional ad
 * unlock to a submit, and is cleared by the submit result or either error observer. Invite-code
 * binding uses a separate in-flight flag that the same error observers also resolve.
 */
package com.melrano.count.ui.fragment.mine

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseFragment
import com.melrano.count.common.extensions.dpToPx
import com.melrano.count.common.utils.CustomerUtils
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.QiniuUploader
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.system.BannerConfigData
import com.melrano.count.data.model.remote.user.MyRoleListData
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.model.remote.user.V5MyIdentityBadgeData
import com.melrano.count.databinding.FragmentMineBinding
import com.melrano.count.manage.PageEventTrack
import com.melrano.count.manage.TrackPage
import com.melrano.count.ui.activity.BackpackActivity
import com.melrano.count.ui.activity.ChatRecordActivity
import com.melrano.count.ui.activity.CurrencyActivity
import com.melrano.count.ui.activity.CurrencyDetailsActivity
import com.melrano.count.ui.activity.FeedbackActivity
import com.melrano.count.ui.activity.InviteActivity
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.OrderListActivity
import com.melrano.count.ui.activity.PostActivity
import com.melrano.count.ui.activity.SettingActivity
import com.melrano.count.ui.activity.TaskActivity
import com.melrano.count.ui.activity.VideoActivity
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.role.RoleCenterActivity
import com.melrano.count.ui.activity.square.CreateRoleActivity
import com.melrano.count.ui.adapter.mine.MineAdapter
import com.melrano.count.ui.dialog.TipDialog2
import com.melrano.count.ui.dialog.V5UnlockFlow
import com.melrano.count.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.harem.HaremViewModel
import com.melrano.count.viewmodel.mine.MineViewModel
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * 我的Fragment
 */


class MineFragment : BaseFragment<FragmentMineBinding, MineViewModel>() {

    /**
     * DATE_TIME_PATTERN parses createTime and expireTime text after it is normalized;
     * PERMANENT_MEMBER_YEARS is how far past now an expiry must lie to count as permanent.
     */
    private companion object {
        const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
        const val PERMANENT_MEMBER_YEARS = 50L
    }

    private val TAG = "MineFragment"
    private var mineAdapter: MineAdapter? = null
    /**
     * Together with inviteBound, this decides whether the invite-code entry is shown; see
     * updateInviteEntryVisibility.
     */
    private var accountCreatedOver24Hours = false
    private var inviteBound = false
    /**
     * Code of the bind request in flight, kept only so reportInviteBindSubmit can include it in
     * the tracked event; it is emptied after reporting.
     */
    private var pendingInviteCode = ""
    /**
     * True from doInviteBind until the bind result or an error arrives; it blocks repeat submits
     * and tells the error observers that a failure belongs to the bind.
     */
    private var waitingInviteBind = false

    /**
     * Snapshot of one nickname or avatar edit: the field code sent to the server, the new value
     * shown on success, and the request id generated for it.
     */
    private class PendingProfileEdit(
        val fieldCode: String,
        val value: String,
        val requestId: String
    )

    /**
     * Non-null while an edit runs; the options observer ignores results while it is null, and the
     * error observers use it to know that a failure ends an edit.
     */
    private var pendingProfileEdit: PendingProfileEdit? = null
    /**
     * Created lazily, so requireActivity is first called when an edit needs it, with the fragment
     * attached; its lastOperationId feeds submitProfileEdit after an ad unlock.
     */
    private val unlockFlow: V5UnlockFlow by lazy { V5UnlockFlow(requireActivity() as BaseActivity<*, *>, ViewModelProvider(this)[HaremViewModel::class.java], this) }
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Set by the insets listener when the keyboard appears and consumed by the scroll view's
     * layout listener, so the scroll runs once, after the new padding has been laid out.
     */
    private var pendingScrollInput = false

    // 选图启动器：单张图片 ≤5MB
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        // The launcher is a property initializer, so it is registered while the fragment is
        // constructed, as the Activity Result API requires. A cancelled pick delivers a null uri
        // and returns; otherwise the size check runs before the file is prepared, and a null from
        // prepareUploadFile stops the flow with a toast.
        if (!QiniuUploader.isImageSizeValid(requireContext(), uri)) {
            ToastUtil.showMessage("单张图片不能超过5MB")
            return@registerForActivityResult
        }
        val prepared = QiniuUploader.prepareUploadFile(requireContext(), uri) ?: run {
            ToastUtil.showMessage("图片处理失败")
            return@registerForActivityResult
        }
        // The upload outcome arrives in uploadImageResult or uploadImageError; a returned key
        // becomes an AVATAR profile edit.
        viewModel.uploadImage(prepared)
    }

    override fun getViewBinding(inflater: LayoutInflater,
                                container: ViewGroup?
        ): FragmentMineBinding {
        return FragmentMineBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<MineViewModel> {
        return MineViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Server user info overwrites what initData first rendered from the App.userInfo cache.
        viewModel.userInfoResult.observe(this) { result ->
            renderUserInfo(result)
        }
        // The whole role list is replaced and the adapter fully redrawn on every result.
        viewModel.myRoleListResult.observe(this) { result ->
            mineAdapter?.setData(result)
            mineAdapter?.notifyDataSetChanged()
        }

        // Only the first banner is used. An empty list leaves the card's visibility unchanged,
        // which is GONE unless an earlier result showed it.
        viewModel.bannerListResult.observe(this) { result ->
            val banner = result.firstOrNull() ?: return@observe
            binding.bannerCard.visibility = View.VISIBLE
            GlideUtil.loadImage(mContext, banner.imageUrl, binding.banner)
            binding.banner.setOnClickListener {
                onBannerClick(banner)
            }
        }

        // The balance is shown as the raw totalCoin value, with no formatting.
        viewModel.coinBalanceResult.observe(this) { result ->
            binding.currencyCoin.text = result.totalCoin.toString()
        }

        viewModel.userInfoUpdateResult.observe(this) { result ->
            LogUtil.d(TAG, "userInfoUpdateResult: $result")
            // A false result is only logged; no toast appears.
            if (result) {
                ToastUtil.showMessage("更改成功")
            }
        }

        // 图片上传成功 → 走头像编辑流程
        viewModel.uploadImageResult.observe(this) { imageKey ->
            if (imageKey.isNotBlank()) {
                // A blank key is ignored; a non-blank one starts the same edit flow a nickname
                // change uses, with the image key as the value.
                requestProfileEdit("AVATAR", imageKey)
            }
        }

        viewModel.uploadImageError.observe(this) { msg ->
            ToastUtil.showMessage(msg ?: "头像上传失败，请稍后重试")
        }

        // Routes the pending edit one of three ways: free submit, submit with an existing unlock,
        // or an ad unlock first. Results arriving with no pending edit, for example after an error
        // cleared it, are dropped.
        viewModel.profileEditOptionsResult.observe(this) { result ->
            val pending = pendingProfileEdit ?: return@observe
            LogUtil.d(TAG, "profileEditOptions: field=${pending.fieldCode}, firstFree=${result.firstEditFree}, " +
                    "retry=${result.retryRequired}, businessCode=${result.businessCode}, " +
                    "resourceId=${result.resourceId}, unlocked=${result.unlock?.unlocked}, operationId=${result.unlock?.operationId}")
            // When the server asks for a retry and supplies a retry id, that id replaces the
            // locally generated UUID; retryRequired true with a blank retryRequestId still submits
            // with pending.requestId.
            val effectiveRequestId = if (result.retryRequired && !result.retryRequestId.isNullOrBlank()) {
                result.retryRequestId
            } else {
                pending.requestId
            }

            // 首次修改免费 → 直接提交，retryOperationId 空串
            if (result.firstEditFree) {
                submitProfileEdit(pending, effectiveRequestId, "")
                return@observe
            }
            // 已解锁 → 直接带 operationId 提交
            val unlock = result.unlock
            if (unlock?.unlocked == true) {
                // The unlock's operationId is preferred; when it is null the result's
                // retryOperationId is sent instead.
                submitProfileEdit(pending, effectiveRequestId, unlock.operationId ?: result.retryOperationId)
                return@observe
            }
            // 非免费且未解锁 → 触发广告解锁，回调后带 lastOperationId 提交
            val businessCode = result.businessCode
            // Without a business code there is no scene to unlock, so the edit is abandoned here
            // and pendingProfileEdit is cleared.
            if (businessCode.isNullOrBlank()) {
                pendingProfileEdit = null
                ToastUtil.showMessage("解锁信息获取失败，请重试")
                return@observe
            }
            // The resource id falls back to the field code, such as NICKNAME. The trailing lambda
            // is the unlock callback, and it submits with the operation id the flow recorded.
            unlockFlow.unlock(
                sceneCode = businessCode,
                aiId = null,
                resourceId = result.resourceId ?: pending.fieldCode,
                title = profileEditTitle(),
                desc = "换新昵称和头像，让 TA 眼前一亮、再心动一次。",
                adTrigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ) {
                submitProfileEdit(pending, effectiveRequestId, unlockFlow.lastOperationId)
            }
        }

        // Reads the pending edit before clearing it, so a success can show the submitted nickname
        // or avatar at once without a reload. Any status that is not a success is reported as
        // awaiting review.
        viewModel.profileEditSubmitResult.observe(this) { result ->
            val pending = pendingProfileEdit
            hostLoadingDialog()?.dismiss()
            pendingProfileEdit = null
            LogUtil.d(TAG, "profileEditSubmit: status=${result.status}, firstFree=${result.firstFree}")
            if (result.isSucceeded) {
                ToastUtil.showMessage("修改成功")
                // pending is null here if an error cleared it first; then the toast still shows
                // but nothing on screen changes.
                when (pending?.fieldCode) {
                    "NICKNAME" -> binding.name.text = pending.value
                    "AVATAR" -> GlideUtil.loadCircleImage(mContext, pending.value, binding.headImg)
                }
            } else {
                ToastUtil.showMessage("提交成功，正在等待审核")
            }
        }

        viewModel.customCreatePermissionResult.observe(this) { result ->
            LogUtil.d(TAG, "customCreatePermissionResult: $result")
            // needUnlock leads to the ad-unlock dialog; otherwise role creation opens directly.
            if (result.needUnlock) {
                showCreateRoleDialog()
            } else {
                val activity = requireActivity()
                activity.startActivity(Intent(activity, CreateRoleActivity::class.java))
            }
        }

        // True arrives after customRoleUnlock, which the dialog's completeLookAds calls; false is
        // ignored.
        viewModel.customRoleUnlockResult.observe(this) { result ->
            if (result) {
                val activity = requireActivity()
                activity.startActivity(Intent(activity, CreateRoleActivity::class.java))
            }
        }

        // A bound user never sees the invite entry, whatever the account age.
        viewModel.inviteRelationResult.observe(this) { result ->
            inviteBound = result.bound
            updateInviteEntryVisibility()
        }

        // Marks the bind done, reports success with the stored code, clears the input, hides the
        // entry and reloads user info.
        viewModel.inviteBindResult.observe(this) {
            waitingInviteBind = false
            reportInviteBindSubmit(true)
            ToastUtil.showMessage("绑定成功")
            binding.inviteCode.setText("")
            inviteBound = true
            updateInviteEntryVisibility()
            viewModel.findUserInfo()
        }

        // Shared by profile edits and invite binds. Each flag is checked separately, so one error
        // can end both a pending edit and a pending bind, each with its own toast.
        viewModel.apiException.observe(this) { error ->
            if (pendingProfileEdit != null) {
                pendingProfileEdit = null
                hostLoadingDialog()?.dismiss()
                LogUtil.d(TAG, "profile edit exception: ${error.code} ${error.msg}")
                ToastUtil.showMessage(error.msg ?: "修改失败，请稍后重试")
            }
            if (waitingInviteBind) {
                waitingInviteBind = false
                reportInviteBindSubmit(false)
                ToastUtil.showMessage(error.msg ?: "绑定失败，请稍后重试")
            }
        }
        // Same handling as apiException, for errors that arrive as a message string.
        viewModel.errorState.observe(this) { error ->
            if (pendingProfileEdit != null) {
                pendingProfileEdit = null
                hostLoadingDialog()?.dismiss()
                LogUtil.d(TAG, "profile edit error: $error")
                ToastUtil.showMessage(error ?: "修改失败，请稍后重试")
            }
            if (waitingInviteBind) {
                waitingInviteBind = false
                reportInviteBindSubmit(false)
                ToastUtil.showMessage(error ?: "绑定失败，请稍后重试")
            }
        }
    }

    /**
     * Runs with the cached App.userInfo in initData and with every server result. Frame, VIP icon,
     * expiry and badge visibility are set in both branches, while nickname and UID keep their
     * current text when the new value is blank.
     */
    private fun renderUserInfo(result: UserInfoData) {
        // 头像
        GlideUtil.loadCircleImage(mContext, result.avatarUrl, binding.headImg)
        // 昵称（为空时保留当前显示）
        result.nickname?.takeIf { it.isNotBlank() }?.let { binding.name.text = it }
        // 用户ID：uid 为空时用 id
        (result.uid?.takeIf { it.isNotBlank() } ?: result.id)?.takeIf { it.isNotBlank() }?.let {
            // Example: a blank uid with id "123" shows "UID：123"; if both are blank the previous
            // text stays.
            binding.userId.text = "UID：$it"
        }
        // 头像框
        result.avatarFrameUrl.takeIf { !it.isNullOrEmpty() }?.let {
            GlideUtil.loadImage(mContext, it, binding.headImgBorder)
            binding.headImgBorder.visibility = View.VISIBLE
        } ?: run {
            // With no frame URL the old image is cleared, and the view stays visible only when
            // hasExclusiveAvatarFrame is true.
            binding.headImgBorder.setImageResource(0)
            binding.headImgBorder.visibility = if (result.hasExclusiveAvatarFrame == true) View.VISIBLE else View.GONE
        }
        // 永久会员图标
        binding.vipIcon.visibility = if (result.hasPermanentDiamondMember == true) View.VISIBLE else View.GONE
        // 会员到期
        result.expireTime?.takeIf { !it.isNullOrBlank() }?.let { expireTime ->
            binding.vipTime.visibility = View.VISIBLE
            // An expiry more than 50 years ahead reads as permanent; otherwise take(10) shows the
            // leading yyyy-MM-dd part of the string.
            binding.vipTime.text = if (isPermanentMember(expireTime)) {
                "会员到期：永久会员"
            } else {
                "会员到期：${expireTime.take(10)}"
            }
        } ?: run {
            binding.vipTime.visibility = View.GONE
        }
        renderIdentityBadges(result.identityBadges)
        // Recomputed on every render, so the invite entry hides once a later render finds the
        // account older than 24 hours.
        accountCreatedOver24Hours = isAccountCreatedOver24Hours(result.createTime)
        updateInviteEntryVisibility()
    }

    private fun renderIdentityBadges(badges: List<V5MyIdentityBadgeData>?) {
        // Rebuilds the badge row from scratch on every call; missing or blank image URLs are
        // dropped, and if none remain the row is hidden.
        binding.vipBadgeLayout.removeAllViews()
        val imageUrls = badges.orEmpty()
            .mapNotNull { it.imageUrl?.takeIf(String::isNotBlank) }
        if (imageUrls.isEmpty()) {
            binding.vipBadgeLayout.visibility = View.GONE
            return
        }
        binding.vipBadgeLayout.visibility = View.VISIBLE
        // Each badge is 27dp tall, with WRAP_CONTENT width and adjustViewBounds so the width
        // follows the image's aspect ratio; badges after the first get a 6dp start margin.
        val itemSize = dpToPx(27)
        val itemMargin = dpToPx(6)
        imageUrls.forEachIndexed { index, imageUrl ->
            val imageView = ImageView(mContext).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    itemSize
                ).apply {
                    if (index > 0) {
                        marginStart = itemMargin
                    }
                }
            }
            GlideUtil.loadImage(mContext, imageUrl, imageView)
            binding.vipBadgeLayout.addView(imageView)
        }
    }

    private fun updateInviteEntryVisibility() {
        // Shown only when both flags are false: an unbound account not yet known to be 24 hours
        // old. A createTime that cannot be parsed counts as not over 24 hours, so the entry stays
        // visible.
        binding.inviteCodeLayout.visibility = if (!inviteBound && !accountCreatedOver24Hours) View.VISIBLE else View.GONE
    }

    private fun isAccountCreatedOver24Hours(createTime: String?): Boolean {
        // Accepts epoch numbers or date-time text. All-digit values of up to 10 digits are read as
        // seconds and multiplied by 1000; longer ones are already milliseconds. Text has T
        // replaced by a space and is cut to 19 characters, which drops fractional seconds or a
        // zone suffix before parsing with DATE_TIME_PATTERN.
        val raw = createTime?.trim().orEmpty()
        if (raw.isEmpty()) return false
        return try {
            val created = if (raw.all { it.isDigit() }) {
                val value = raw.toLong()
                val millis = if (raw.length <= 10) value * 1000L else value
                Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()
            } else {
                LocalDateTime.parse(raw.replace('T', ' ').take(19), DateTimeFormatter.ofPattern(DATE_TIME_PATTERN))
            }
            // toHours truncates, so 23 hours 59 minutes is still false. Epoch values are converted
            // in the device zone, the same zone LocalDateTime.now() uses.
            Duration.between(created, LocalDateTime.now()).toHours() >= 24
        } catch (_: Exception) {
            LogUtil.d(TAG, "parse createTime failed: $createTime")
            // Blank input also ends up false, through the early return above.
            false
        }
    }

    /**
     * Uses the same normalization as createTime text. The threshold moves with the clock, since
     * the expiry must lie more than PERMANENT_MEMBER_YEARS after now; a parse failure means not
     * permanent.
     */
    private fun isPermanentMember(expireTime: String): Boolean {
        return try {
            val expire = LocalDateTime.parse(
                expireTime.replace('T', ' ').take(19),
                DateTimeFormatter.ofPattern(DATE_TIME_PATTERN)
            )
            expire.isAfter(LocalDateTime.now().plusYears(PERMANENT_MEMBER_YEARS))
        } catch (_: Exception) {
            LogUtil.d(TAG, "parse expireTime failed: $expireTime")
            false
        }
    }

    override fun initData() {
        super.initData()
        // 先用本地缓存的用户信息渲染
        renderUserInfo(App.userInfo)
        // Remote loads start after the cached render, and their observers overwrite it as results
        // arrive.
        viewModel.findUserInfo()
        viewModel.getMyRoleList()
        viewModel.bannerList()
        viewModel.coinBalance()
        viewModel.inviteRelation()
        // The banner card starts hidden and becomes visible only when bannerListResult carries a
        // banner.
        binding.bannerCard.visibility = View.GONE
        // mineAdapter is null until this line runs, which is why the code touching it elsewhere
        // uses safe calls.
        mineAdapter = MineAdapter(mContext)
        binding.recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = mineAdapter

        // Records a page-view behavior event each time initData runs.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_MINE_EVENT.value,
            "other",
            "userInto",
            "我的页面",
            BehaviorTrigger.AI_MINE_EVENT.desc,
            BehaviorTrigger.AI_MINE_EVENT.desc,
            "我的页面展示",
            "启动页",
            ""
        )

        FontManager.applyFont(binding.vipTitle)
        FontManager.applyFont(binding.content)
        FontManager.applyFont(binding.messageContent)
        FontManager.applyFont(binding.creatorContent)
        FontManager.applyFont(binding.name, 2)

        setupKeyboardInsets()
        setupEntryDots()
    }

    /**
     * Each flag is read once at setup; taps change it through markEntryDotClicked, which also
     * hides the dot directly because this list is not read again.
     */
    private fun setupEntryDots() {
        // (SP key, 红点) — 未点击过时显示；点击对应入口后持久化隐藏
        val entries = listOf(
            "mine_task_dot_clicked" to binding.dotMineTask,
            "mine_post_dot_clicked" to binding.dotMinePost,
            "mine_invite_dot_clicked" to binding.dotMineInvite,
            "mine_teach_dot_clicked" to binding.dotMineTeach,
            "mine_role_dot_clicked" to binding.dotMineRole,
            "mine_backpack_dot_clicked" to binding.dotMineBackpack,
            "mine_order_dot_clicked" to binding.dotMineOrder,
            "mine_feedback_dot_clicked" to binding.dotMineFeedback
        )
        entries.forEach { (spKey, dotView) ->
            dotView.visibility = entryDotVisibility(spKey)
        }
    }

    private fun entryDotVisibility(spKey: String): Int {
        // A missing key defaults to false, so every dot shows until its entry is tapped.
        return if (SpUtil.getBoolean(mContext, spKey, false)) View.GONE else View.VISIBLE
    }

    private fun markEntryDotClicked(spKey: String, dotView: View) {
        SpUtil.putBoolean(mContext, spKey, true)
        dotView.visibility = View.GONE
    }

    /**
     * 键盘弹出时给根视图加上键盘高度（扣除导航栏）的底部 padding，
     * 并在滚动布局重新 layout 后把聚焦输入框滚入可视区。
     */
    private fun setupKeyboardInsets() {
        // The bottom padding is the IME inset minus the system bar inset: a 900 px keyboard over a
        // 48 px navigation bar gives 852 px. When the keyboard hides, the IME inset drops to 0 and
        // so does the padding. The same insets are returned, so they are passed on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val keyboardBottom = if (imeBottom > bars.bottom) imeBottom - bars.bottom else 0
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, keyboardBottom)
            // 键盘可见时标记需要滚动，待 layout 完成后执行
            if (keyboardBottom > 0) pendingScrollInput = true
            insets
        }
        // 监听滚动布局重新 layout：仅键盘刚可见时执行，将当前聚焦输入框滚入可视区
        binding.scrollView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (pendingScrollInput) {
                // Cleared before scrolling so later layout passes do not scroll again until the
                // keyboard reappears.
                pendingScrollInput = false
                scrollFocusedInputIntoView()
            }
        }
    }

    /** 把当前聚焦输入框滚入可视区（底部留 12dp） */
    private fun scrollFocusedInputIntoView() {
        // Only EditText focus is handled, and a scroll view that has not been measured yet is
        // skipped.
        val focused = rootView.findFocus() as? EditText ?: return
        val scroll = binding.scrollView
        if (!focused.hasFocus() || scroll.height <= 0) return
        val rect = Rect()
        focused.getDrawingRect(rect)
        // Converts the input's bounds into the scroll view's content coordinates. Example: input
        // bottom 1500 px, 12dp at density 3 is 36 px, scroll height 1000 px gives a target of 536;
        // a negative target is clamped to 0.
        scroll.offsetDescendantRectToMyCoords(focused, rect)
        val bottomPadding = (12f * resources.displayMetrics.density).toInt()
        val targetY = rect.bottom + bottomPadding - scroll.height
        scroll.smoothScrollTo(0, targetY.coerceAtLeast(0))
    }

    override fun initClick() {
        super.initClick()

        binding.setting.setOnClickListener {
            mContext.startActivity(Intent(mContext, SettingActivity::class.java))
        }

        binding.customer.setOnClickListener {
            CustomerUtils.onLineCustomer(requireActivity())
        }

        // Opens chat for the tapped role, passing its id as the aiAdConfigId extra; if the
        // fragment has no context the tap is ignored.
        mineAdapter?.setOnItemClickListener(object : MineAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: MyRoleListData?) {
                val ctx = context ?: return
                val intent = Intent(ctx, MainChatActivity::class.java)
                intent.putExtra("aiAdConfigId", "${dataBean?.id}")
                ctx.startActivity(intent)
            }
        })

        binding.vipLayout.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_MINE_EVENT.value,
                "other",
                "userClick",
                "我的页面",
                BehaviorTrigger.AI_MINE_EVENT.desc,
                BehaviorTrigger.AI_MINE_EVENT.desc,
                "点击vip",
                "启动页",
                ""
            )
            mContext.startActivity(Intent(mContext, VipNewActivity::class.java))
        }

        // The refresh indicator is finished at once, not when the requests return.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getMyRoleList()
            viewModel.findUserInfo()
            viewModel.coinBalance()
            it.finishRefresh()
        }

        binding.changeName.setOnClickListener {
            showChangeNicknameDialog()
        }

        binding.messageLayout.setOnClickListener {
            val activity = requireActivity()
            activity.startActivity(Intent(activity, ChatRecordActivity::class.java))
        }

        binding.creatorLayout.setOnClickListener {
            // VIP users go straight to creation; others first get a permission check, whose result
            // is handled in customCreatePermissionResult.
            if (App.isVIP()){
                val activity = requireActivity()
                activity.startActivity(Intent(activity, CreateRoleActivity::class.java))
            }else {
                viewModel.customCreatePermission()
            }
        }

        // 点击头像从相册选图替换头像
        binding.headImg.setOnClickListener {
            try {
                pickImageLauncher.launch("image/*")
            } catch (_: Exception) {
                ToastUtil.showMessage("打开相册失败，请稍后再试")
            }
        }

        binding.goCurrency.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_GO_CURRENCY, "userClick")
            mContext.startActivity(Intent(mContext, CurrencyActivity::class.java))
        }

        // Each entry below records a tracking event, hides its dot for good through the stored
        // flag, then navigates.
        binding.mineTask.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_TASK, "userClick")
            markEntryDotClicked("mine_task_dot_clicked", binding.dotMineTask)
            val activity = requireActivity()
            activity.startActivity(Intent(activity, TaskActivity::class.java))
        }

        binding.mineInvite.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_INVITE, "userClick")
            markEntryDotClicked("mine_invite_dot_clicked", binding.dotMineInvite)
            val activity = requireActivity()
            activity.startActivity(Intent(activity, InviteActivity::class.java))
        }

        binding.mineTeach.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_TEACH, "userClick")
            markEntryDotClicked("mine_teach_dot_clicked", binding.dotMineTeach)
            val activity = requireActivity()
            activity.startActivity(Intent(activity, VideoActivity::class.java))
        }

        binding.mineRole.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_ROLE, "userClick")
            // This entry switches a tab inside MainActivity instead of starting an activity; under
            // any other host only the tracking and dot update take place.
            markEntryDotClicked("mine_role_dot_clicked", binding.dotMineRole)
            (activity as? MainActivity)?.switchToCreateFragment()
        }

        binding.mineBackpack.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_BACKPACK, "userClick")
            markEntryDotClicked("mine_backpack_dot_clicked", binding.dotMineBackpack)
            val activity = requireActivity()
            activity.startActivity(Intent(activity, BackpackActivity::class.java))
        }

        binding.minePost.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_POST, "userClick")
            markEntryDotClicked("mine_post_dot_clicked", binding.dotMinePost)
            val activity = requireActivity()
            activity.startActivity(Intent(activity, PostActivity::class.java))
        }

        binding.inviteSubmit.setOnClickListener {
            doInviteBind()
        }

        binding.mineOrder.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_ORDER, "userClick")
            markEntryDotClicked("mine_order_dot_clicked", binding.dotMineOrder)
            val activity = requireActivity()
            activity.startActivity(Intent(activity, OrderListActivity::class.java))
        }

        binding.mineFeedback.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_FEEDBACK, "userClick")
            markEntryDotClicked("mine_feedback_dot_clicked", binding.dotMineFeedback)
            val activity = requireActivity()
            activity.startActivity(Intent(activity, FeedbackActivity::class.java))
        }

        // The currency detail entry has no red dot.
        binding.currencyDetail.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_CURRENCY_DETAIL, "userClick")
            val activity = requireActivity()
            activity.startActivity(Intent(activity, CurrencyDetailsActivity::class.java))
        }
    }

    /**
     * 提交邀请码绑定；绑定请求进行中时忽略重复点击。
     */
    private fun doInviteBind() {
        // The flag is set only after validation, so an empty code never blocks later submits.
        if (waitingInviteBind) return
        val inviteCode = binding.inviteCode.text.toString().trim()
        if (inviteCode.isEmpty()) {
            ToastUtil.showMessage("请输入邀请码")
            return
        }
        // Kept for the tracking event fired when the result or an error arrives.
        pendingInviteCode = inviteCode
        waitingInviteBind = true
        viewModel.inviteBind(inviteCode)
    }

    private fun reportInviteBindSubmit(success: Boolean) {
        // Fired once per bind attempt, from the result observer or an error observer, after which
        // the stored code is cleared.
        PageEventTrack.track(
            TrackPage.MINE_PAGE,
            BehaviorTrigger.PAGE_EVENT_MINE_INVITE_CODE_SUBMIT,
            "userClick",
            content = "invite_code=$pendingInviteCode;bind_result=${if (success) "success" else "fail"}"
        )
        pendingInviteCode = ""
    }

    private fun onBannerClick(bannerData: BannerConfigData) {
        val url = bannerData.jumpUrl
        // Only external banners act, and only when the URL is non-empty and contains "http"; other
        // jump types do nothing here. A failure to start a viewer, such as no browser installed,
        // becomes a toast.
        if (bannerData.jumpType == "external"){
            if (url != null && url.isNotEmpty()){
                if (url.contains("http")) {
                    try {
                        val webpage = Uri.parse(url) // 将 URL 字符串转换为 Uri 对象
                        val intent = Intent(Intent.ACTION_VIEW, webpage)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mContext.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtil.showMessage("未安装浏览器或不支持该操作")
                    }
                }
            }
        }
    }

    private fun showChangeNicknameDialog() {
        val dialog = ChangeAppellationDialog(mContext)
        dialog.tipListener = object : ChangeAppellationDialog.TipListener {
            override fun sure(nicknameStr: String?) {
                // 输入校验前置：昵称为空直接提示并不关闭弹窗
                val newNick = nicknameStr?.trim().orEmpty()
                if (newNick.isEmpty()) {
                    ToastUtil.showMessage("请输入昵称")
                    return
                }
                // The dialog closes only after a non-empty name, and the edit then goes through
                // the shared profile-edit flow.
                dialog.dismiss()
                requestProfileEdit("NICKNAME", newNick)
            }

            // Shows a native ad in the dialog's container, passing the user's VIP status to
            // showNativeAd.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                if (nativeAdView == null) return
                AdShowManager.showNativeAd(
                    requireActivity(), nativeAdView,
                    object : NativeAdStateDelegate(adsViewModel, triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                    App.isVIP()
                )
            }

            override fun close() {

            }
        }

        dialog.show()
    }

    private fun requestProfileEdit(fieldCode: String, value: String) {
        // The new pending edit with a fresh UUID must be stored before profileEditOptions is
        // called, because the options observer drops results while pendingProfileEdit is null.
        // Starting another edit before the first finishes replaces it.
        unlockFlow.reset()
        val requestId = UUID.randomUUID().toString()
        pendingProfileEdit = PendingProfileEdit(fieldCode, value, requestId)
        viewModel.profileEditOptions(fieldCode)
    }

    private fun submitProfileEdit(pending: PendingProfileEdit, requestId: String?, operationId: String?) {
        // The loading dialog is dismissed by the submit result or by either error observer, which
        // are the only places that end the edit. The edit is pending again, since an unrelated
        // error may have ended it while its ad unlock ran.
        pendingProfileEdit = pending
        hostLoadingDialog()?.show()
        viewModel.submitProfileEdit(
            requestId = requestId,
            fieldCode = pending.fieldCode,
            value = pending.value,
            retryOperationId = operationId
        )
    }

    /** 修改昵称/头像广告解锁弹窗标题 */
    private fun profileEditTitle(): String = "焕新形象，让 TA 眼前一亮"

    /** 宿主 BaseActivity 的 loading dialog，宿主不是 BaseActivity 时为 null */
    private fun hostLoadingDialog() = (activity as? BaseActivity<*, *>)?.loadingDialog

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // 从隐藏变为显示时刷新数据
        if (!hidden) {
            // Fragment hide and show do not trigger onResume, so this path repeats the onResume
            // refresh when the tab becomes visible again.
            removeDeletedRoleFromList()
            viewModel.findUserInfo()
            viewModel.getMyRoleList()
            viewModel.coinBalance()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, such as after returning from any activity opened from this page,
        // RoleCenterActivity included.
        removeDeletedRoleFromList()
        viewModel.findUserInfo()
        viewModel.getMyRoleList()
        viewModel.coinBalance()
    }

    private fun removeDeletedRoleFromList() {
        // A null id or a null adapter ends early. Ids are compared as strings, so a numeric id 42
        // matches "42", and the adapter is redrawn only when something was removed.
        val deletedRoleId = RoleCenterActivity.consumeDeletedRoleId() ?: return
        val adapter = mineAdapter ?: return
        val updatedList = adapter.getDataBean().toMutableList()
        val removed = updatedList.removeAll { it.id?.toString() == deletedRoleId }
        if (removed) {
            adapter.setData(updatedList)
            adapter.notifyDataSetChanged()
        }
    }

    private fun showCreateRoleDialog() {
        lateinit var tipDialog: TipDialog2
        // The number of ads to watch comes from the CUSTOM_ROLE_CREATE unlock config, and is 1
        // when the config or its count is missing.
        val adCount = AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")?.adCount ?: 1
        tipDialog = TipDialog2(
            mContext,
            "是否创建角色",
            "完成观看任务，即可创建角色",
            adCount
        )
        tipDialog.setTipListener(object : TipDialog2.TipListener {
            // Closing the dialog shows an interstitial ad, with the user's VIP status passed
            // along.
            override fun close() {
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        triggerPoint = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                        startTimer = true
                    ) {},
                    App.isVIP()
                )
            }

            override fun lookAds(groupId: String) {
                // Each completed reward ad calls lookAdsAdd on the dialog; the last argument to
                // showRewardAd here is false, not the VIP status.
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_SQUARE_ADD_HAREM_UNLOCK.value,
                        groupId,
                        false,
                        0,
                        (activity as BaseActivity<*, *>).loadingDialog,
                        {
                            tipDialog.lookAdsAdd()
                        }
                    ) {},
                    false
                )
            }

            override fun completeLookAds(groupId: String) {
                // Requests the unlock with the ad group id; its result opens creation through
                // customRoleUnlockResult.
                viewModel.customRoleUnlock(groupId)
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    requireActivity(), nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                    App.isVIP()
                )
            }
        })
        tipDialog.show()
    }
}
