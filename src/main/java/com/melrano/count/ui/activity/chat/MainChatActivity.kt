package com.melrano.count.ui.activity.chat

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.App
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.api.MessageListRequest
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.databinding.ActivityMainChatBinding
import com.melrano.count.manage.VestChatModeManager
import com.melrano.count.ui.adapter.chat.MainChatAdapter
import com.melrano.count.viewmodel.MainChatViewModel
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * The chat with one role (extra aiAdConfigId): its details and intimacy, the history (older pages
 * on scrolling up), and sending a message whose reply shows as it streams in.
 */
class MainChatActivity : BaseActivity<ActivityMainChatBinding, MainChatViewModel>() {

    var aiAdConfigId: String = ""
    var aIDetailsData: AIDetailsData? = null
    val adsViewModel: AdsViewModel get() = App.getAdsViewModel()
    private lateinit var adapter: MainChatAdapter
    /** The role's chat model (change model). */
    private var chatMode = 1
    private var historyPage = 1
    private var loadingOlder = false
    /** The message being answered and its reply, until the reply ends or fails. */
    private var pendingMine: ChatMessageData? = null
    private var pendingReply: ChatMessageData? = null

    override fun getViewBinding() = ActivityMainChatBinding.inflate(layoutInflater)

    override fun getViewModelClass() = MainChatViewModel::class.java

    override fun initObserver() {
        viewModel.aiDetailsResult.observe(this) {
            aIDetailsData = it
            binding.title.text = it.aiName
            binding.intimacy.text = "♥${it.intimacyValue}"
            adapter.avatar = it.avatar
        }
        viewModel.historyResult.observe(this) {
            adapter.setData(it.records.orEmpty())
            scrollToBottom()
        }
        viewModel.olderHistoryResult.observe(this) {
            loadingOlder = false
            val records = it.records.orEmpty()
            if (records.isNotEmpty()) historyPage++
            adapter.addOlder(records)
        }
        viewModel.replyText.observe(this) { text ->
            val reply = pendingReply ?: return@observe
            reply.content = text
            adapter.notifyItemChanged(adapter.dataBean.indexOf(reply))
            scrollToBottom()
        }
        viewModel.finalChatRecord.observe(this) {
            pendingReply?.let { reply -> reply.id = it.recordId }
            pendingMine = null
            pendingReply = null
        }
        viewModel.chatError.observe(this) { chatFailed(it) }
        viewModel.chatModeResult.observe(this) { chatMode = it }
    }

    override fun initData() {
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").orEmpty()
        adapter = MainChatAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // A growing reply rebinds in place, without a change animation per piece.
        binding.recyclerView.itemAnimator = null
        viewModel.characterDetail(aiAdConfigId)
        viewModel.getAiHistoryInfo(aiAdConfigId)
        viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.send.setOnClickListener { send() }
        // Scrolling up past the first message loads the page before it.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0 && !loadingOlder && !recyclerView.canScrollVertically(-1)) {
                    loadingOlder = true
                    viewModel.singleChatHistory(aiAdConfigId, historyPage + 1)
                }
            }
        })
    }

    private fun send() {
        val text = binding.etInput.text.toString().trim()
        if (text.isEmpty() || pendingReply != null) return
        binding.etInput.setText("")
        val mine = ChatMessageData(role = "user", content = text)
        val reply = ChatMessageData(role = "assistant", content = "")
        val messages = (adapter.dataBean + mine).filter { it.messageType == 1 && !it.content.isNullOrBlank() }
            .takeLast(10).map { MessageListRequest(it.role.orEmpty(), it.content.orEmpty()) }
        pendingMine = mine
        pendingReply = reply
        adapter.add(mine)
        adapter.add(reply)
        scrollToBottom()
        viewModel.chatCompletions(aiAdConfigId, messages, VestChatModeManager.selectedMode(this).toString(), chatMode.toString())
    }

    /** The unanswered message goes back into the input. */
    private fun chatFailed(message: String) {
        val mine = pendingMine ?: return
        pendingReply?.let(adapter::remove)
        adapter.remove(mine)
        pendingMine = null
        pendingReply = null
        binding.etInput.setText(mine.content)
        ToastUtil.showMessage(message)
    }

    private fun scrollToBottom() {
        if (adapter.itemCount > 0) binding.recyclerView.scrollToPosition(adapter.itemCount - 1)
    }
}
