// Stand-in for the cssky splash SDK: a plain front-ad screen that counts watched reward ads.
package com.cssky.splash.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cssky.splash.data.SplashAdData

class SplashFragment : Fragment() {
    private var listener: SplashEventListener? = null
    private var progress: TextView? = null
    private var count = 0

    @Suppress("DEPRECATION")
    private val data get() = requireArguments().getSerializable(ARG_DATA) as SplashAdData

    fun setSplashEventListener(l: SplashEventListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val watched = TextView(ctx).also { progress = it }
        updata()
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(ctx).apply { text = data.titleOfAds ?: "Watch ads to continue" })
            addView(watched)
            addView(Button(ctx).apply {
                text = "Watch ad"
                setOnClickListener { listener?.showReward(count) }
            })
        }
    }

    /** Nothing is scheduled by this stand-in, so there is nothing to drop. */
    fun removeCallback() {}

    /** Counts one more watched ad; reaching numberOfAds completes the screen. */
    fun addNum() {
        count++
        updata()
        if (count >= data.numberOfAds) listener?.complete()
    }

    fun updata() {
        progress?.text = "watched $count/${data.numberOfAds}"
    }

    interface SplashEventListener {
        fun loadImg(img: ImageView, url: String?)
        fun loadImg2(img: ImageView, url: String?)
        fun jumpUrl()
        fun setImg(img: ImageView)
        fun showReward(hasLookAdNum: Int)
        fun showToast(msg: String)
        fun complete()
    }

    companion object {
        private const val ARG_DATA = "data"

        fun newInstance(data: SplashAdData, flag: Boolean) = SplashFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_DATA, data) }
        }
    }
}
