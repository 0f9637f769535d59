package com.seltalia.goodnews.core.presenter

import com.seltalia.goodnews.core.view.RedPacketView
import com.seltalia.goodnews.mvp.model.HomeRuningMsgBean
import com.seltalia.goodnews.mvp.model.MainVideoMsgBean
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter

/** The article page's running task and red packet, for the article last given (its tid). */
class NewsWebPresenter : BasePresenter<RedPacketView>() {
    private var tid = ""

    fun getRunningMsg(newsTid: String) {
        tid = newsTid
        Api.get("news/runningMsg", mapOf("tid" to newsTid)) { r ->
            val data = r.bean(HomeRuningMsgBean::class.java)
            if (data != null) view?.getHomeRuningMsgSuc(data) else view?.hideRedPacket()
        }
    }

    fun getMainVideoMsg() {
        Api.get("news/videoMsg", mapOf("tid" to tid)) { r ->
            val data = r.bean(MainVideoMsgBean::class.java)
            if (data != null) view?.getHomeNewsBaseMsgSuc(data) else view?.showRedPacket()
        }
    }
}
