// Stand-in for the cssky ad adapter SDK: ad platforms the app can pick.
package com.cssky.adadapter.config

enum class AdPlatformType { TAKU }
