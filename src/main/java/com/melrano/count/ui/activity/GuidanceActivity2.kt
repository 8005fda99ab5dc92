/*
 * Final onboarding step: it reads the gender and tag ids passed from GuidanceActivity1. Both
 * buttons store the gender and the guidance flag, submit the onboarding, open MainActivity and
 * finish. Skip submits empty texts with last argument 2, while next submits the character and
 * hobby texts with 3.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.databinding.ActivityGuidance2Binding
import com.melrano.count.viewmodel.GuidanceViewModel

class GuidanceActivity2 : BaseActivity<ActivityGuidance2Binding, GuidanceViewModel>() {

    private var gender = 0
    private var tagIds: List<Long> = emptyList()

    override fun getViewBinding(): ActivityGuidance2Binding {
        return ActivityGuidance2Binding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<GuidanceViewModel> {
        return GuidanceViewModel::class.java
    }

    private fun getSubmitGender(): Int {
        // Same mapping as the first screen: 1 stays 1, and any other value becomes 2.
        return if (gender == 1) 1 else 2
    }

    override fun initData() {
        super.initData()
        gender = intent.getIntExtra("gender", 0)
        // Keeps only the Long elements of the serialized ArrayList; a missing extra or any other
        // type yields an empty list.
        tagIds = when (val rawIds = intent.getSerializableExtra("tagIds")) {
            is ArrayList<*> -> rawIds
                .mapNotNull { it as? Long }
                .toList()

            else -> emptyList()
        }
    }

    override fun initClick() {
        super.initClick()

        binding.jumpBtn.setOnClickListener {
            // Stores the raw gender received (0 or 1), unlike the first screen's skip, which
            // always stores 0.
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(getSubmitGender(), tagIds, "", "", 2)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        binding.nextBtn.setOnClickListener {
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(
                getSubmitGender(),
                tagIds,
                binding.characterText.text.toString(),
                binding.hobbyText.text.toString(),
                3
            )
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }


}
