package com.seltalia.goodnews.common

import android.content.Context
import android.content.SharedPreferences
import com.seltalia.base.utils.meta.MetaDataUtils
import com.seltalia.goodnews.WenshuApplication

/**
 * Dialog flags (kept in SharedPreferences) and the agreement page URLs on the server.
 */
object FlagStore {
    private const val NEWCOMER = "newcomer_flag"
    private const val SIGN = "sign_flag"

    private val prefs: SharedPreferences
        get() = WenshuApplication.getContext().getSharedPreferences("flag_store", Context.MODE_PRIVATE)

    fun hasNewcomerFlag(): Boolean = prefs.getBoolean(NEWCOMER, false)

    fun setNewcomerFlag(flag: Boolean) = prefs.edit().putBoolean(NEWCOMER, flag).apply()

    fun hasSignFlag(): Boolean = prefs.getBoolean(SIGN, false)

    fun setSignFlag(flag: Boolean) = prefs.edit().putBoolean(SIGN, flag).apply()

    fun getRegisterUrl(): String = serverUrl() + "page/register.html"

    fun getPrivacyUrl(): String = serverUrl() + "page/privacy.html"

    private fun serverUrl() = MetaDataUtils.getMetaData(WenshuApplication.getContext(), "SERVER_URL")
}
