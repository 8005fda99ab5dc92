/*
 * Reads and writes app settings by key in one private SharedPreferences file, opened on every call
 * through the application context, so any Context may be passed. Each put goes through apply(), so
 * a later read in this process sees the new value at once while the disk write may still be
 * pending.
 */
package com.melrano.count.common.utils

import android.content.Context
import android.content.SharedPreferences

/** Key-value settings of the app, all kept in one SharedPreferences file. */
object SpUtil {
    private const val FILE = "melrano_sp"

    /**
     * The application context keeps no Activity alive, and the platform caches the instance per
     * file name, so calling this on every access is cheap.
     */
    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getString(ctx: Context, key: String, def: String? = null): String? = sp(ctx).getString(key, def)

    /** The stored string, or "" when the key is unset. */
    fun getStringOrEmpty(ctx: Context, key: String): String = getString(ctx, key) ?: ""

    fun putString(ctx: Context, key: String, value: String?) {
        // Per SharedPreferences.Editor, a null value removes the key.
        sp(ctx).edit().putString(key, value).apply()
    }

    /**
     * Reading a key stored with another type throws ClassCastException, so each key must keep one
     * type.
     */
    fun getInt(ctx: Context, key: String, def: Int): Int = sp(ctx).getInt(key, def)

    fun putInt(ctx: Context, key: String, value: Int) {
        sp(ctx).edit().putInt(key, value).apply()
    }

    fun getLong(ctx: Context, key: String, def: Long): Long = sp(ctx).getLong(key, def)

    fun putLong(ctx: Context, key: String, value: Long) {
        sp(ctx).edit().putLong(key, value).apply()
    }

    fun getBoolean(ctx: Context, key: String, def: Boolean): Boolean = sp(ctx).getBoolean(key, def)

    fun putBoolean(ctx: Context, key: String, value: Boolean) {
        sp(ctx).edit().putBoolean(key, value).apply()
    }

    fun remove(ctx: Context, key: String) {
        sp(ctx).edit().remove(key).apply()
    }
}
