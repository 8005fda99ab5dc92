package com.melrano.count.ad

/** Ad events reported to the backend; [type] is the behaviorType sent. */
enum class AdBehavior(val type: String) {
    AD_REQUEST("ad_request"),
    AD_SHOW("ad_show"),
    AD_CLICK("ad_click"),
    AD_CLOSE("ad_close"),
    AD_SKIP("ad_skip")
}
