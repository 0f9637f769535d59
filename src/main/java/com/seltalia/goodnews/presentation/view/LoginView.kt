package com.seltalia.goodnews.presentation.view

interface LoginView {
    fun onLoginSuccess()
    /** The server wants a phone number bound before the WeChat login completes. */
    fun onBindMobile(mobile: String, wxOpenId: String, key: String)
}
