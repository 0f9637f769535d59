package com.seltalia.goodnews.ui.activitys

/** 绑定手机号 (opened by the award screen when the user has no mobile). */
class BindMobileActivity : SimplePageActivity("绑定手机号")
