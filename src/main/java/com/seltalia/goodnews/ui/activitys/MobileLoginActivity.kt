package com.seltalia.goodnews.ui.activitys

/** 手机号登录 (the login screen's "mobile login"). */
class MobileLoginActivity : SimplePageActivity("手机号登录")
