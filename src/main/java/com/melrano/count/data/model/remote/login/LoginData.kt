package com.melrano.count.data.model.remote.login

/** Answer of a login: the session [token]; [riskStatus] "1" marks a risk-controlled user. */
data class LoginData(val token: String = "", val riskStatus: String? = null)
