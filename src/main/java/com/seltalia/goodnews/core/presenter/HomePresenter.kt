package com.seltalia.goodnews.core.presenter

import com.seltalia.goodnews.core.view.HomeView
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.HomeRuningMsgBean
import com.seltalia.goodnews.mvp.model.MainVideoMsgBean
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter

/** The news tab's hall message, running task and red packet. */
class HomePresenter : BasePresenter<HomeView>() {

    /** The hall message; the balance it carries becomes the stored coin count. */
    fun loadHallBaseMsg() {
        Api.get("task/userMsg") { r ->
            val data = r.bean(UserTaskMsgBean::class.java)
            if (data == null) {
                view?.onDataEmpty()
            } else {
                data.userMsg?.let { UserManager.getInstance().coin = it.coin.toString() }
                view?.getHallBaseMsgSuc(data)
            }
        }
    }

    /** Without a token: become a visitor first, then load the hall message. */
    fun loadWithoutUser() {
        visitorLogin { ok -> if (ok) loadHallBaseMsg() else view?.onDataEmpty() }
    }

    fun loadHomeRuningMsg() {
        Api.get("news/runningMsg") { r ->
            val data = r.bean(HomeRuningMsgBean::class.java)
            if (data != null) view?.getHomeRuningMsgSuc(data) else view?.onRedPacketCleared()
        }
    }

    fun loadHomeNewsMiniMsg() {
        Api.get("news/videoMsg") { r ->
            val data = r.bean(MainVideoMsgBean::class.java)
            if (data != null) view?.getHomeNewsMiniMsgSuc(data) else view?.onRedPacketRegistered()
        }
    }
}
