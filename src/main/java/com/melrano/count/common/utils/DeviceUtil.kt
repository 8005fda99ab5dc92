package com.melrano.count.common.utils

/** Checks on device identifiers (OAID, box id, UMID). */
object DeviceUtil {
    /**
     * False for null or blank ids, the placeholders "unknown" and "null", and ids made only of
     * zeros and dashes (what devices return when the id is restricted).
     */
    fun isValidIdentity(id: String?): Boolean {
        if (id.isNullOrBlank()) return false
        if (id.equals("unknown", true) || id.equals("null", true)) return false
        return id.any { it != '0' && it != '-' }
    }
}
