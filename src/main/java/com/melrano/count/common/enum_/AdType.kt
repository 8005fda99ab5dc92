package com.melrano.count.common.enum_

/** Ad formats; [code] is what the backend receives as AdEcpmInfo.adType. */
enum class AdType(val code: Int) {
    REWARD(1),
    INTERSTITIAL(2),
    FEED(3),
    BANNER(4)
}
