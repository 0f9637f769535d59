package com.seltalia.goodnews.ui.activitys

/**
 * The new user's reward: shows the coins of the "main_cur_coin" extra.
 */
class NewcomerActivity : SimplePageActivity("新人奖励") {

    override fun initData() {
        super.initData()
        showText("${intent.getIntExtra("main_cur_coin", 0)}金币")
    }
}
