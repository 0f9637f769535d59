package com.seltalia.goodnews.contract.view

import com.seltalia.goodnews.mvp.model.CoinMsgBean

interface AwardView {
    fun onCoinMsg(coinBean: CoinMsgBean)
    /** The withdrawal needs a phone number. */
    fun bindMobile()
    fun onWithdrawResult(success: Boolean, msg: String?)
}
