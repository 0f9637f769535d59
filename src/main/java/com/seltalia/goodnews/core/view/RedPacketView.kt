package com.seltalia.goodnews.core.view

import com.seltalia.goodnews.mvp.model.HomeRuningMsgBean
import com.seltalia.goodnews.mvp.model.MainVideoMsgBean

interface RedPacketView {
    fun getHomeRuningMsgSuc(data: HomeRuningMsgBean)
    /** No running task to show: remove the bottom box. */
    fun hideRedPacket()
    fun getHomeNewsBaseMsgSuc(data: MainVideoMsgBean)
    /** No red packet message: the screen takes the red box down. */
    fun showRedPacket()
}
