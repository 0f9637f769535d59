package com.seltalia.goodnews.login

import java.util.HashMap

/**
 * Receives the profile of a third-party sign-in (WeChat: unionid, openid, nickname, headimgurl, sex,
 * province, city, country).
 */
interface ThirdLoginCallback {
    fun onLogin(platform: String?, res: HashMap<String, Any?>): Boolean
}
