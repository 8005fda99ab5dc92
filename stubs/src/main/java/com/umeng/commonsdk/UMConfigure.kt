// Stand-in for the Umeng common SDK: no analytics; after init it hands out a per-install UMID.
package com.umeng.commonsdk

import android.content.Context
import java.util.UUID

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @Volatile
    private var initDone = false

    fun preInit(context: Context, appKey: String, channel: String) {}

    fun submitPolicyGrantResult(context: Context, granted: Boolean) {}

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String?) {
        initDone = true
    }

    /** Null until init has run; then an id made on first use and kept in this SDK's preferences. */
    fun getUMIDString(context: Context): String? {
        if (!initDone) return null
        val sp = context.getSharedPreferences("umeng_common", Context.MODE_PRIVATE)
        return sp.getString("umid", null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString("umid", it).apply() }
    }
}
