package com.seltalia.goodnews.core.view

import com.seltalia.goodnews.mvp.model.HomeRuningMsgBean
import com.seltalia.goodnews.mvp.model.MainVideoMsgBean
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean

interface HomeView {
    fun getHallBaseMsgSuc(data: UserTaskMsgBean)
    fun onDataEmpty()
    fun getHomeRuningMsgSuc(data: HomeRuningMsgBean)
    /** No running task to show: remove the bottom box. */
    fun onRedPacketCleared()
    fun getHomeNewsMiniMsgSuc(data: MainVideoMsgBean)
    /** No red packet message: remove the red box. */
    fun onRedPacketRegistered()
}
