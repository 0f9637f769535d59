package com.seltalia.goodnews.contract.view

import com.seltalia.goodnews.mvp.model.MyInfo
import com.seltalia.goodnews.mvp.model.StationDrainageBean
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean

interface TaskView {
    fun showTaskMsg(data: UserTaskMsgBean)
    fun showMyInfo(info: MyInfo?)
    /** The refresh failed. */
    fun finishRefresh()
    fun startDownload(bean: StationDrainageBean?)
}
