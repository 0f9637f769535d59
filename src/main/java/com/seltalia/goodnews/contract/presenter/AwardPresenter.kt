package com.seltalia.goodnews.contract.presenter

import com.seltalia.goodnews.contract.view.AwardView
import com.seltalia.goodnews.mvp.model.CoinMsgBean
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter
import com.seltalia.goodnews.net.Resp

/** The award screen: award requests, the balance, the double-reward steps and withdrawals. */
class AwardPresenter : BasePresenter<AwardView>() {

    private fun coinMsg(r: Resp) {
        r.bean(CoinMsgBean::class.java)?.let { view?.onCoinMsg(it) }
    }

    /** Asks the server to credit the award named by map["carrierType"]. */
    fun requestAward(map: HashMap<String, Any>) {
        Api.post("award/request", map) { coinMsg(it) }
    }

    /** The current balance and the double-reward offer. */
    fun getUserTaskMsg() {
        Api.get("award/coinMsg") { coinMsg(it) }
    }

    /** status "3" installed, "1" used long enough, "0" failed. */
    fun reportHighActivity(status: String, carrierType: String) {
        Api.post("award/highActivity", mapOf("status" to status, "carrierType" to carrierType))
    }

    /** type 4 = sign cash, 6 = welfare cash; code 1001 means a phone number is needed first. */
    fun withdraw(unitId: String?, type: Int) {
        Api.post("withdraw", mapOf("unitId" to unitId, "type" to type)) { r ->
            if (r.code == 1001) view?.bindMobile() else view?.onWithdrawResult(r.ok, r.msg)
        }
    }
}
