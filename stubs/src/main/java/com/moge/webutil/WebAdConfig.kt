// Stand-in for the moge web-ad SDK: its settings, made with Builder; the stand-in needs none of them.
package com.moge.webutil

class WebAdConfig private constructor() {

    class Builder {
        fun setType(type: Int) = this

        fun setCompanyId(companyId: String) = this

        fun build() = WebAdConfig()
    }
}
