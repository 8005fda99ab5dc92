package com.melrano.count.viewmodel.login

import androidx.lifecycle.MutableLiveData
import com.melrano.count.App
import com.melrano.count.common.DeviceIDManager
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.remote.login.LoginData
import com.melrano.count.data.repository.UserRepository

/**
 * Device login. App keeps one instance for the whole process; the launch screens extend it.
 */
open class LoginViewModel : BaseViewModel() {

    protected val userRepository by lazy { UserRepository() }

    val loginResult = MutableLiveData<LoginData?>()

    /** Logs in with the stored box id, the OAID and the channel; [adId] is the ad config id. */
    fun login(adId: String) = load {
        val ctx = App.getInstance()
        loginResult.value = userRepository.login(
            SpUtil.getStringOrEmpty(ctx, "BOX_ID"), DeviceIDManager.oaid ?: "", adId,
            App.getChannel(), App.getSubChannelId()
        )
    }

    /** Runs [request] with [launchRequest]; a failure goes to errorState. */
    protected fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }
}
