package com.seltalia.goodnews.ui.activitys

/** 金币记录 (the my tab). */
class CoinRecordActivity : SimplePageActivity("金币记录")
