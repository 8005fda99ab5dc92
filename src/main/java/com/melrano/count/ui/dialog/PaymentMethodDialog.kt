/*
 * Shows a full-screen dialog listing payment options built from the list given at construction,
 * and reports user actions through TipListener. onCreate inflates the layout, looks up the views,
 * then init fills the list and wires the buttons. init calls showNativeAdView only once, so the
 * listener should be set before the dialog is first shown. The caller reads the chosen channel
 * through getSelectedPayChannel, typically when the button callback fires, and every dismiss path
 * ends in the listener's close.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager
import com.melrano.count.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.ui.adapter.PayMethodBean
import com.melrano.count.ui.adapter.PaymentMethodAdapter

class PaymentMethodDialog(
    context: Context,
    private val paymentMethods: List<PayEntranceMethodData>? = null,
) : Dialog(context, R.style.FullScreenDialog) {

    private var button: TextView? = null
    private var close: ImageView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Public so the listener can fill it with an ad; it stays null until onCreate has run.
     */
    var nativeAdView: FrameLayout? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null

    /**
     * A listener assigned after onCreate still gets button and close, but misses the single
     * showNativeAdView call made from init.
     */
    var tipListener: TipListener? = null

    interface TipListener {
        fun button()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment_method)
        FontManager.applyFontByTag(window?.decorView)

        button = this.findViewById<TextView?>(R.id.button)
        close = this.findViewById<ImageView?>(R.id.close)
        recyclerView = this.findViewById<RecyclerView?>(R.id.recyclerView)
        nativeAdView = this.findViewById<FrameLayout?>(R.id.nativeAdView)

        init()
    }

    private fun init() {
        initPaymentList()
        button?.setOnClickListener { tipListener?.button() }
        close?.setOnClickListener { dismiss() }
        // Hands over the container found in the layout; it is null if the layout has no view with
        // that id.
        tipListener?.showNativeAdView(nativeAdView)
    }

    private fun initPaymentList() {
        paymentMethodAdapter = PaymentMethodAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = paymentMethodAdapter
        // A null list gives the adapter an empty list; otherwise the items keep the order they had
        // in paymentMethods.
        val beans = paymentMethods?.map { it.toPayMethodBean() }?.toMutableList() ?: mutableListOf()
        paymentMethodAdapter?.setData(beans)
        paymentMethodAdapter?.setOnItemClickListener(object : PaymentMethodAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: PayMethodBean) {}
        })
    }

    /**
     * Returns null before onCreate has built the adapter, or when the adapter reports no selected
     * item.
     */
    fun getSelectedPayChannel(): String? {
        return paymentMethodAdapter?.getSelected()?.payChannel
    }

    /**
     * The channel falls back from payPlatform to entranceCode to an empty string, and the title
     * from entranceName to title. The icon looks only at payPlatform: "alipay" gives the alipay
     * icon, while a null payPlatform with entranceCode "card" gives channel "card" and the generic
     * currency icon.
     */
    private fun PayEntranceMethodData.toPayMethodBean(): PayMethodBean {
        return PayMethodBean(
            payChannel = payPlatform ?: entranceCode ?: "",
            title = entranceName ?: title ?: "",
            icon = when (payPlatform) {
                "wechat" -> R.drawable.ic_wechat
                "alipay" -> R.drawable.ic_alipay
                else -> R.drawable.ic_currency
            },
            selected = selected,
        )
    }

    /**
     * Runs for the close icon and for any other dismiss call, so the listener hears close only
     * after the dialog itself is dismissed.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
}
