package com.seltalia.goodnews.config

/**
 * App-wide state shared between screens for the running process.
 */
object AppConfig {
    /** The selected main tab: 0 news, 1 tasks, 2 my. */
    var currentTab = 0

    /** 0 is the normal start, in which the news tab loads its hall data. */
    var launchState = 0

    /** 2 is the mode in which the my tab handles its data. */
    var appMode = 2

    /** 1 is the status in which the tasks tab handles its data. */
    var appStatus = 1

    /**
     * Reward videos left today, from the server's GROMORE_VEDIO.surplus. Until the first task
     * message sets it, the count is not known and requests go on (the server decides).
     */
    var remainingVideoCount = Int.MAX_VALUE

    var fullToastFlag = false
    var fullToastFlagCity = false
    var challengeTurnFinished = false
    var needRiskReport = false

    /** Coins and coupons granted while an award screen is open, shown on its countdown. */
    var pendingCoin = 0
    var pendingCoupon = 0

    var currentAwardKey = ""
}
