/*
 * A lazily created singleton over the private SharedPreferences file "cache"; writes use apply, so
 * they return before reaching disk.
 */
package com.seltalia.goodnews.utils

import android.content.Context
import com.seltalia.goodnews.WenshuApplication

/** String cache kept in SharedPreferences, so entries survive a restart. */
class CacheManager private constructor() {

    companion object {
        private val manager by lazy { CacheManager() }

        fun getInstance(): CacheManager = manager
    }

    private val prefs = WenshuApplication.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * A null value removes the key.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
