package com.melrano.count.data.api

/** Body of the outfit, moments and intimacy-boost unlock requests: role [aiId], ad group [groupId]. */
data class DressChangeUnlockRequest(val aiId: Int, val groupId: String)
