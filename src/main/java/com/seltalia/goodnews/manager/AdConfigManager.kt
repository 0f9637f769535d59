package com.seltalia.goodnews.manager

import com.seltalia.goodnews.mvp.model.UserTaskMsgBean

/**
 * The ad settings the hall message brings: the rates of full-screen ads around reward videos and
 * cash-outs, and the GroMore app id, ad codes and switch.
 */
class AdConfigManager {
    companion object {
        var videoRate = 0
            private set
        var cashOutRate = 0
            private set
        var gromoreAppId: String? = null
            private set
        var gromoreAdCodes: String? = null
            private set
        var gromoreFlag: UserTaskMsgBean.GromoreFlagBean? = null
            private set

        fun setVideoRateInVideoAndFull(rate: Int) {
            videoRate = rate
        }

        fun setCashOutInsertScreenRate(rate: Int) {
            cashOutRate = rate
        }

        fun setGromoreConfig(appId: String?, adCodes: String?) {
            gromoreAppId = appId
            gromoreAdCodes = adCodes
        }

        fun setGromoreFlag(flag: UserTaskMsgBean.GromoreFlagBean?) {
            gromoreFlag = flag
        }
    }
}
