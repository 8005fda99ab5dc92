// Stand-in for the gzuliyujiang OAID library: registration needs nothing here.
package com.github.gzuliyujiang.oaid

import android.app.Application

object DeviceIdentifier {
    fun register(app: Application) {}
}
