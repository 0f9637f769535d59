package com.seltalia.goodnews.manager

import android.content.Context
import com.seltalia.goodnews.WenshuApplication

/** Local settings from the server's task message, kept in SharedPreferences. */
class LocalConfigManager private constructor() {

    companion object {
        private val manager by lazy { LocalConfigManager() }

        fun getInstance(): LocalConfigManager = manager
    }

    private val prefs = WenshuApplication.getContext().getSharedPreferences("local_config", Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
