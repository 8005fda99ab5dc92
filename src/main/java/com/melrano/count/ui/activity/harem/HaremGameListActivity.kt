/*
 * Runs one role's harem page through HaremViewModel: clicks call view-model methods, and
 * initObserver turns each result into UI such as the palace member list, a typed-out line or a
 * dialog. Every paid action goes through unlock(). It opens a single UnlockSession, asks for the
 * V5 options, and offer() either completes a free option at once or shows GlobalUnlockDialog. The
 * completion result then hands the grant to the session's onUnlocked. Guess-wine is a loop through
 * start, typed line, cups dialog, play, an optional punish, then either the next round or the
 * finish, with game and lastPlay as the state the steps share. All typing runs on uiHandler, whose
 * callbacks are cleared before each new text and on destroy.
 */
package com.melrano.count.ui.activity.harem

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.harem.GuessWinePlayData
import com.melrano.count.data.model.remote.harem.GuessWineStartData
import com.melrano.count.data.model.remote.harem.HaremCosmeticData
import com.melrano.count.data.model.remote.harem.HaremExpandData
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.databinding.ActivityHaremGameListBinding
import com.melrano.count.manage.TrackPage
import com.melrano.count.ui.activity.CurrencyActivity
import com.melrano.count.ui.activity.chat.InsufficientAmountCloseAdDelegate
import com.melrano.count.ui.activity.role.SleepActivity
import com.melrano.count.ui.dialog.GlobalUnlockDialog
import com.melrano.count.ui.dialog.InsufficientAmountDialog
import com.melrano.count.ui.dialog.ShowNativeAdViewDelegate
import com.melrano.count.ui.dialog.TipDialog3
import com.melrano.count.ui.dialog.V5UnlockFlow
import com.melrano.count.viewmodel.harem.HaremViewModel
import kotlin.jvm.internal.Ref

/**
 * A role's harem page: the roles living in the palaces (tap one to be with her), her greeting typed
 * out, and the games with her: bath, guessing wine, cosmetics, the dungeon that holds the roles sent
 * to the cold palace, and sleep. She can be sent to the cold palace, and the palace expanded. A paid
 * step is an [UnlockSession]: the backend's V5 unlock options offered in the global unlock dialog.
 */
class HaremGameListActivity : BaseActivity<ActivityHaremGameListBinding, HaremViewModel>() {

    /** One unlock of [point] offered in the global unlock dialog; its ads share [adGroupId]. */
    class UnlockSession(val point: V5UnlockPoint, val resourceId: String, val onUnlocked: (UnlockGrant) -> Unit) {
        /**
         * Taken from point.code once; sent with the completion and written into every unlock
         * tracking event.
         */
        val businessCode = point.code
        /**
         * One id per session, so every ad watched for this unlock shares it; it reaches the
         * backend only when the AD method completes.
         */
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        var dialog: GlobalUnlockDialog? = null
        /** Set once the unlock is granted, so closing the dialog no longer ends the session. */
        var consumed = false
        /** A completion is on its way to the backend. */
        var isCompleting = false
        /**
         * Ads finished in this session, compared with the option's adCount in completeUnlockStep.
         */
        var adsWatched = 0
    }

    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null while an unlock is in progress; unlock() ignores new requests until it is cleared
     * on success or on an error with no dialog.
     */
    var unlockSession: UnlockSession? = null
    private var aiId = 0
    private var aiName: String? = null
    /**
     * The role last selected, so an overview refresh does not reselect her and retype her
     * greeting.
     */
    private var shownId: Int? = null
    /**
     * Non-null while a guess-wine game runs; cleared on finish, on giving up and on switching
     * role.
     */
    private var game: GuessWineStartData? = null
    /**
     * Kept so the punish result can tell whether the game had finished.
     */
    private var lastPlay: GuessWinePlayData? = null

    override fun getViewBinding() = ActivityHaremGameListBinding.inflate(layoutInflater)

    override fun getViewModelClass() = HaremViewModel::class.java

    override fun initObserver() {
        viewModel.haremOverviewResult.observe(this) { showPalace(it) }
        // Expanding and sending to the cold palace both reload the overview, which rebuilds the
        // member list.
        viewModel.haremExpandResult.observe(this) { ToastUtil.showMessage("宫殿增加成功"); viewModel.haremOverview() }
        viewModel.haremColdPalaceResult.observe(this) { ToastUtil.showMessage("已打入冷宫"); viewModel.haremOverview() }
        viewModel.haremBathResult.observe(this) { type(it.content) }
        viewModel.cosmeticsResult.observe(this) { showCosmetics(it) }
        viewModel.cosmeticEquipResult.observe(this) { ToastUtil.showMessage("已装扮${it.name}") }
        viewModel.dungeonResult.observe(this) { (config, status) ->
            val roles = status.roles.orEmpty().joinToString("、") { it.aiName.orEmpty() }.ifEmpty { "冷宫里没有人" }
            AlertDialog.Builder(this).setTitle(R.string.harem_dungeon).setMessage("${config.desc.orEmpty()}\n\n$roles")
                .setPositiveButton(R.string.sure, null).show()
        }
        viewModel.guessWineEntryResult.observe(this) {
            // Captured now, so a grant that arrives later starts the game with this role even if
            // another was selected meanwhile.
            val target = aiId
            // With free times left no unlock is needed and the operation id is null.
            if (it.freeTimes > 0) viewModel.guessWineStart(target, null)
            else unlock(V5UnlockPoint.HAREM_GUESS_WINE_UNLOCK) { grant -> viewModel.guessWineStart(target, grant.operationId) }
        }
        viewModel.guessWineStartResult.observe(this) { game = it; type(it.line, ::showCups) }
        viewModel.guessWineChatResult.observe(this) { type(it.reply, ::showCups) }
        viewModel.guessWinePlayResult.observe(this) { play ->
            lastPlay = play
            // A hit requests the punishment, whose result moves to the next round; a miss moves on
            // directly. If game was cleared in between, no punishment is requested.
            type(play.line) { if (play.hit) game?.let { viewModel.guessWinePunish(it.gameId) } else nextRound(play.finished) }
        }
        viewModel.guessWinePunishResult.observe(this) { type(it.content) { nextRound(lastPlay?.finished == true) } }
        viewModel.guessWineFinishResult.observe(this) { game = null; type(it.line) }
        // Options that arrive with no session open are ignored.
        viewModel.v5UnlockOptionsResult.observe(this) { options -> unlockSession?.let { offer(it, options) } }
        viewModel.v5UnlockCompleteResult.observe(this) { grant ->
            val session = unlockSession ?: return@observe
            // The session is marked granted and released before the dialog is dismissed, and
            // onUnlocked runs last, so the granted action may itself start a new unlock.
            session.consumed = true
            unlockSession = null
            session.dialog?.dismiss()
            dismissLoadingDialog()
            trackUnlock("unlock_success", session, "other", "解锁成功")
            session.onUnlocked(grant)
        }
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
            // A failed completion may be tried again in the dialog; without a dialog the session ends.
            unlockSession?.let { session -> session.isCompleting = false; if (session.dialog == null) unlockSession = null }
        }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        // A missing extra leaves aiId at 0.
        aiId = intent.getIntExtra("aiId", 0)
        aiName = intent.getStringExtra("aiName")
        binding.title.text = aiName
        GlideUtil.loadCircleImage(this, intent.getStringExtra("avatar"), binding.avatar)
        viewModel.haremOverview()
        trackEvent("harem_page_show", "userInto", "后宫页展示", "aiId=$aiId")
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.expand.setOnClickListener {
            // Expanding unlocks against the point's own code as resourceId instead of the role id.
            unlock(V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK, V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code) { viewModel.haremExpand(it.operationId, it.resourceId) }
        }
        binding.bath.setOnClickListener {
            val target = aiId
            unlock(V5UnlockPoint.HAREM_BATH_UNLOCK) { viewModel.haremBath(target, it.operationId, it.resourceId) }
        }
        // A running game reopens its cups instead of asking for a new entry.
        binding.guessWine.setOnClickListener { if (game == null) viewModel.guessWineEntry(aiId) else showCups() }
        binding.cosmetics.setOnClickListener { viewModel.haremCosmetics(aiId) }
        binding.dungeon.setOnClickListener { viewModel.haremDungeon() }
        binding.sleep.setOnClickListener { startActivity(Intent(this, SleepActivity::class.java)) }
        binding.coldPalace.setOnClickListener { confirmColdPalace() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending typing steps are dropped so none run after the page is destroyed.
        uiHandler.removeCallbacksAndMessages(null)
    }

    /** The palaces and their roles; the role shown stays unless she has left, and an empty harem closes the page. */
    private fun showPalace(data: HaremExpandData) {
        binding.palace.text = getString(R.string.harem_palaces, data.used, data.palaces)
        val roles = data.roles.orEmpty()
        binding.members.removeAllViews()
        // The member views are cleared before finishing, so an empty harem leaves no stale names.
        if (roles.isEmpty()) return finish()
        roles.forEach { role ->
            binding.members.addView(TextView(this).apply {
                text = role.aiName
                tag = role.id
                setPadding(24, 12, 24, 12)
                setOnClickListener { select(role) }
            })
        }
        // Keeps the role matching aiId, else the first; if role 5 went to the cold palace and
        // roles are [2, 7], role 2 is shown.
        val current = roles.firstOrNull { it.id == aiId } ?: roles.first()
        // shownId is null on the first overview, so the first call always selects; later refreshes
        // with the same role only recolour.
        if (current.id != shownId) select(current) else mark()
    }

    private fun select(role: AIDetailsData) {
        // A null id becomes 0.
        aiId = role.id ?: 0
        aiName = role.aiName
        shownId = role.id
        // Switching role drops the game locally; no abandon is sent for it.
        game = null
        binding.title.text = role.aiName
        GlideUtil.loadCircleImage(this, role.avatar, binding.avatar)
        mark()
        type(role.greeting)
    }

    /** The role shown stands out among the members. */
    private fun mark() = binding.members.children.forEach {
        (it as TextView).setTextColor(getColor(if (it.tag == aiId) R.color.color_primary else R.color.color_262))
    }

    /** Types [text] into the greeting, then runs [onFinished]; a new text replaces one still typing. */
    private fun type(text: String?, onFinished: () -> Unit = {}) {
        uiHandler.removeCallbacksAndMessages(null)
        // Each text gets a fresh counter starting at 0.
        uiHandler.post(TypewriterRunnable(Ref.IntRef(), this, text.orEmpty(), onFinished))
    }

    fun scrollGreetingToBottom() {
        binding.greetingScroll.fullScroll(View.FOCUS_DOWN)
    }

    private fun confirmColdPalace() {
        // Captured so confirming sends the role shown when the dialog opened.
        val target = aiId
        // Shared with the listener; the dismiss handler logs a cancel only while it is still
        // false.
        val confirmed = Ref.BooleanRef()
        val dialog = TipDialog3(this, "确定把${aiName}打入冷宫吗？", getString(R.string.sure), getString(R.string.harem_cold_palace))
        dialog.tipListener = ColdPalaceConfirmListener(confirmed, this, dialog) { viewModel.haremColdPalace(target) }
        dialog.setOnDismissListener {
            if (!confirmed.element) trackEvent("cold_palace_cancel", "userClose", "打入冷宫二次确认-取消", "target=cold_palace")
        }
        dialog.show()
    }

    private fun showCosmetics(list: List<HaremCosmeticData>) {
        // A palace item named X that is equipped reads "宫殿·X（已装扮）"; every other type gets the
        // headwear prefix.
        val names = list.map { (if (it.type == "palace") "宫殿·" else "头饰·") + it.name + if (it.equipped) "（已装扮）" else "" }
        AlertDialog.Builder(this).setTitle(R.string.harem_cosmetics)
            .setItems(names.toTypedArray()) { _, i -> viewModel.haremCosmeticEquip(aiId, list[i].id) }.show()
    }

    /** The cups of this round, and asking her which one is safe; giving up abandons the game. */
    private fun showCups() {
        val currentGame = game ?: return
        // Not cancelable, so the dialog closes only by picking an item or giving up.
        AlertDialog.Builder(this).setTitle("选一杯喝下").setCancelable(false)
            .setItems(Array(currentGame.cups) { "第${it + 1}杯" } + "问问她") { _, i ->
                if (i < currentGame.cups) viewModel.guessWinePlay(currentGame.gameId, i + 1) else viewModel.guessWineChat(currentGame.gameId, "哪一杯没有加料？")
            }
            .setNegativeButton("放弃") { _, _ -> game = null; viewModel.guessWineAbandon(currentGame.gameId) }.show()
    }

    private fun nextRound(finished: Boolean) {
        val currentGame = game ?: return
        if (finished) viewModel.guessWineFinish(currentGame.gameId) else showCups()
    }

    /** Asks the backend how [point] unlocks for [resourceId]; one session at a time. */
    private fun unlock(point: V5UnlockPoint, resourceId: String = aiId.toString(), onUnlocked: (UnlockGrant) -> Unit) {
        // A second unlock while one is open is ignored without notice.
        if (unlockSession != null) return
        unlockSession = UnlockSession(point, resourceId, onUnlocked)
        showLoadingDialog()
        // aiId is sent alongside resourceId, which differs from it when expanding.
        viewModel.v5UnlockOptions(point.code, resourceId, aiId)
    }

    /** A free unlock completes at once; else the ad and coin options go into the unlock dialog. */
    private fun offer(session: UnlockSession, options: List<V5UnlockOptionData>) {
        dismissLoadingDialog()
        // The first enabled FREE option completes with no dialog.
        options.firstOrNull { it.method == V5UnlockFlow.FREE && it.enabled }?.let { return completeUnlockStep(session, it) }
        val ad = options.firstOrNull { it.method == V5UnlockFlow.AD }
        val coin = options.firstOrNull { it.method == V5UnlockFlow.COIN }
        // A missing ad or coin option is shown as a count of 0.
        session.dialog = GlobalUnlockDialog(this, session.point.title, session.point.desc, ad?.adCount ?: 0, coin?.coinCost ?: 0).apply {
            tipListener = UnlockDialogListener(session, this@HaremGameListActivity, ad, coin)
            show()
        }
        trackUnlock("unlock_dialog_show", session, "userInto", "解锁弹窗展示")
    }

    /** One step of [option]: an ad short of its count only counts; else the backend completes the unlock. */
    fun completeUnlockStep(session: UnlockSession, option: V5UnlockOptionData) {
        // With adCount 3, the first two ads raise the count to 1 and 2 and only update the dialog
        // through lookAdsAdd; the third reaches 3 and completes. Other methods never touch the
        // count.
        if (option.method == V5UnlockFlow.AD && ++session.adsWatched < option.adCount) return session.dialog?.lookAdsAdd() ?: Unit
        // Stays true until the completion result arrives or an error resets it.
        session.isCompleting = true
        showLoadingDialog()
        viewModel.v5UnlockComplete(session.businessCode, session.resourceId, aiId, option.method,
            session.adGroupId.takeIf { option.method == V5UnlockFlow.AD })
    }

    fun playRewardAd(groupId: String, onResult: (Boolean) -> Unit) = AdShowManager.showRewardAd(
        this, PlayRewardAdDelegate(AdTrigger.AI_HAREM_GAME_UNLOCK.value, App.adsViewModel, groupId, loadingDialog, onResult), App.isVIP)

    fun isCoinShortReason(code: String?) = code == V5UnlockFlow.COIN_NOT_ENOUGH

    /** Too few coins for [session]: the recharge page is offered, the unlock dialog stays. */
    fun showCoinShort(session: UnlockSession) {
        trackUnlock("unlock_coin_short", session, "other", "心动币不足")
        val dialog = InsufficientAmountDialog(this)
        dialog.setTipListener(object : InsufficientAmountDialog.TipListener {
            override fun button() = startActivity(Intent(this@HaremGameListActivity, CurrencyActivity::class.java))

            override fun close() = AdShowManager.showIntersAd(this@HaremGameListActivity,
                InsufficientAmountCloseAdDelegate(App.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP)

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // A null container shows no ad.
                AdShowManager.showNativeAd(this@HaremGameListActivity, nativeAdView ?: return,
                    ShowNativeAdViewDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP)
            }
        })
        dialog.show()
    }

    /**
     * Every event carries the shown role's name, or an empty string, and the harem page's name and
     * target.
     */
    fun trackEvent(event: String, type: String, desc: String, extra: String) = viewModel.behaviorAdd(
        event, "harem", type, TrackPage.HAREM.pageName, desc, aiName.orEmpty(), extra, TrackPage.HAREM.target, "")

    fun trackUnlock(event: String, session: UnlockSession, type: String, desc: String) =
        trackEvent(event, type, desc, "code=${session.businessCode};resource=${session.resourceId}")

    companion object {
        fun start(ctx: Context, aiId: Int, aiName: String?, avatar: String?) {
            // Puts the three extras that initData reads.
            ctx.startActivity(
                Intent(ctx, HaremGameListActivity::class.java)
                    .putExtra("aiId", aiId).putExtra("aiName", aiName).putExtra("avatar", avatar)
            )
        }
    }
}
