// Stand-in for the gzuliyujiang OAID library: answers with an id made once per install and kept in its own preferences.
package com.github.gzuliyujiang.oaid

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object DeviceID {
    fun getOAID(context: Context, getter: IGetter) {
        val sp = context.getSharedPreferences("oaid_device_id", Context.MODE_PRIVATE)
        val id = sp.getString("oaid", null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString("oaid", it).apply() }
        Handler(Looper.getMainLooper()).post { getter.onOAIDGetComplete(id) }
    }
}
