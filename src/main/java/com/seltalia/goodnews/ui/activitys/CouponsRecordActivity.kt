package com.seltalia.goodnews.ui.activitys

/** 提现券记录 (the tasks and my tabs). */
class CouponsRecordActivity : SimplePageActivity("提现券记录")
