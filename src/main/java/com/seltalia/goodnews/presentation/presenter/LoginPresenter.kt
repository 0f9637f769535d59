package com.seltalia.goodnews.presentation.presenter

import com.google.gson.JsonParser
import com.hjq.toast.ToastUtils
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter
import com.seltalia.goodnews.net.UserData
import com.seltalia.goodnews.presentation.view.LoginView

class LoginPresenter : BasePresenter<LoginView>() {

    /**
     * Sends the WeChat profile [json] (with a phone number and its key once one is bound) and stores
     * the user the server answers with. Code 1001: the server wants a phone number first.
     */
    fun wxLogin(json: String, mobile: String, key: String) {
        val body = mapOf("wxInfo" to JsonParser.parseString(json), "mobile" to mobile, "key" to key)
        Api.post("user/wxLogin", body) { r ->
            val user = r.bean(UserData::class.java)
            when {
                user != null -> {
                    UserManager.getInstance().save(user)
                    view?.onLoginSuccess()
                }
                r.code == 1001 && r.data != null && r.data.isJsonObject -> {
                    val d = r.data.asJsonObject
                    view?.onBindMobile(d.get("mobile").asString, d.get("wxOpenId").asString, d.get("key").asString)
                }
                else -> ToastUtils.show(r.msg)
            }
        }
    }
}
