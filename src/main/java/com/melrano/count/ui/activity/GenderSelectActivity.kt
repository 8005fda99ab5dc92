/*
 * Lets the user pick a gender, saves it and then opens either the ad splash screen or the main
 * screen. Tapping an option sets the gender field and swaps the highlight between the two options.
 * The confirm button calls toMain, which writes the choice to SpUtil, checks the ad settings from
 * AppDataManager and finishes this activity. initAllConfigSuccess is read from the launching
 * intent and passed on to SplashAdsActivity. The title is drawn with a horizontal two-colour
 * gradient.
 */
package com.melrano.count.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.LoadingState
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.databinding.ActivityGenderSelectBinding
import com.melrano.count.viewmodel.GenderSelectViewModel

class GenderSelectActivity : BaseActivity<ActivityGenderSelectBinding, GenderSelectViewModel>() {
    private val TAG = "GenderSelectActivity"
    private var gender = 0 //0:女，1：男

    private var initAllConfigSuccess = false
    override fun getViewBinding(): ActivityGenderSelectBinding = ActivityGenderSelectBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<GenderSelectViewModel> = GenderSelectViewModel::class.java
    /**
     * Only the Error state does anything, by closing the loading dialog; Loading and Success leave
     * the screen as it is.
     */
    override fun initObserver() {
        super.initObserver()
        viewModel.loadingState.observe(this) { state ->
            when (state) {
                LoadingState.Loading -> {
                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                    dismissLoadingDialog()
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        setupGradientTitle()
        // Read here so that toMain can pass the same flag on to SplashAdsActivity; it is false
        // when the extra is missing.
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess", false)
        // The two handlers mirror each other: the tapped option gets the highlighted background
        // and its label, and the other is reset, so just one looks selected.
        binding.girl.setOnClickListener {
            gender = 0
            binding.girl.background = getDrawable(R.drawable.radius_100_262_k7a6)
            binding.boy.background = getDrawable(R.drawable.radius_100_262)
            binding.girlLabel.visibility = View.VISIBLE
            binding.boyLabel.visibility = View.GONE
        }
        binding.boy.setOnClickListener {
            gender = 1
            binding.girl.background = getDrawable(R.drawable.radius_100_262)
            binding.boy.background = getDrawable(R.drawable.radius_100_262_k7a6)
            binding.girlLabel.visibility = View.GONE
            binding.boyLabel.visibility = View.VISIBLE
        }

        // If neither option was tapped, gender keeps its starting value 0, and toMain saves that
        // value.
        binding.button.setOnClickListener {
            toMain()
        }
    }

    private fun toMain() {
        val context: Context = this
        // Saved before any navigation, so the choice is kept whichever screen opens next.
        SpUtil.putInt(context,"GENDER",gender)

        val adData = AppDataManager.getAdData()
        // When getAdData returns null, this block is skipped and MainActivity opens below.
        adData?.let {
            // The ad splash is considered only when statusType is "3" and numberOfAds is positive;
            // otherwise control falls through to MainActivity below.
            if (it.statusType == "3") {
                if (it.numberOfAds > 0) {
                    val isNoRisk = App.isNoRisk()
                    val isFirst = SpUtil.getBoolean(context, "FIRST_LOOK_ADS", false)
                    val isShowAd = AppDataManager.isShowFrontAd(false)
                    LogUtil.d(TAG, "isNoRisk: $isNoRisk ,isFirst: $isFirst,isShowAd: $isShowAd")
                    // Both checks must be true; for example, isNoRisk true with isShowAd false
                    // still opens MainActivity.
                    if (isNoRisk && isShowAd) {
                        val intent = Intent(context, SplashAdsActivity::class.java)
                        intent.putExtra("initAllConfigSuccess", initAllConfigSuccess)
                        context.startActivity(intent)
                    } else {
                        context.startActivity(Intent(context, MainActivity::class.java))
                    }
                    finish()
                    // Returning here stops the code below from starting MainActivity a second
                    // time.
                    return
                }
            }
        }
        context.startActivity(Intent(context, MainActivity::class.java))
        dismissLoadingDialog()
        finish()
    }

    private fun setupGradientTitle() {
        // post runs the block later from the view's message queue rather than right away.
        binding.tvTitle.post {
            val paint = binding.tvTitle.paint
            val textWidth = paint.measureText(binding.tvTitle.text.toString())
            // The gradient runs from x=0 to the measured text width; for a 200px title the first
            // colour sits at 0 and the second at 200, and CLAMP keeps the end colour past that
            // point.
            val shader = LinearGradient(
                0f, 0f, textWidth, 0f,
                resources.getColor(R.color.color_c1b, null),
                resources.getColor(R.color.color_ffd, null),
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
            // invalidate asks for a redraw so that the visible text is painted with the new
            // shader.
            binding.tvTitle.invalidate()
        }
    }
}
