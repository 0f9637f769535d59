package com.seltalia.goodnews.ui.activitys

/** 提现 (the withdraw entries of the news, tasks and my tabs). */
class WithdrawActivity : SimplePageActivity("提现")
