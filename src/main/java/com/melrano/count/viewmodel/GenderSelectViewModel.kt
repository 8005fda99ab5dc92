/*
 * Holds a lazily built UserRepository and a String LiveData, updateUserInfoResult, for the gender
 * selection screen to observe.
 */
package com.melrano.count.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.data.repository.UserRepository

/**
 * 性別选择模型
 */
class GenderSelectViewModel : BaseViewModel() {

    private val userRepository by lazy { UserRepository() }

    val updateUserInfoResult = MutableLiveData<String>()

}
