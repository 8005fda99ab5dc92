/*
 * Shows one carousel image for a RecordsData entry and passes taps on it to a listener. The record
 * must be set through setRecordsData or setData before initData runs, because initData loads its
 * bigImage into binding.img only when a record is present. Taps on the root view send the current
 * record, possibly null, to onBannerClickListener.
 */
package com.melrano.count.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup

import com.melrano.count.common.base.BaseFragment
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.user.RecordsData
import com.melrano.count.databinding.ViewBannerBinding

class BannerFragment : BaseFragment<ViewBannerBinding, BaseViewModel>() {
    interface OnBannerClickListener {
        fun onBannerClick(recordsData: RecordsData?)//传入参数代表点击的轮播图
    }

    private var recordsData: RecordsData? = null

    fun getRecordsData(): RecordsData? {
        return recordsData
    }

    fun setRecordsData(recordsData: RecordsData?) {
        this.recordsData = recordsData
    }

    /**
     * While this stays null, taps on the banner are ignored.
     */
    var onBannerClickListener: OnBannerClickListener? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBannerBinding {
        return ViewBannerBinding.inflate(inflater, container, false);
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initData() {
        super.initData()
        recordsData?.let {
            GlideUtil.loadImage(mContext, it.bigImage, binding.img)
        }

    }

    override fun initObserver() {
        super.initObserver()
    }

    override fun initClick() {
        super.initClick()
        binding.root.setOnClickListener {
            onBannerClickListener?.onBannerClick(recordsData)
        }
    }


    /**
     * Stores the record just as setRecordsData does, and does not reload the image once initData
     * has run.
     */
    fun setData(recordsData: RecordsData?) {
        this.recordsData = recordsData

    }

}
