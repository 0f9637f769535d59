package com.seltalia.goodnews.contract.presenter

import com.seltalia.goodnews.contract.view.TaskView
import com.seltalia.goodnews.mvp.model.MyInfo
import com.seltalia.goodnews.mvp.model.StationDrainageBean
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter

/** The tasks tab: user info, hall message, task clicks and reports. */
class TaskPresenter : BasePresenter<TaskView>() {

    fun getMyInfo() {
        Api.get("user/info") { r ->
            val info = r.bean(MyInfo::class.java)
            if (info != null) view?.showMyInfo(info) else view?.finishRefresh()
        }
    }

    /** Without a user id: become a visitor, then load the user info. */
    fun login() {
        visitorLogin { ok -> if (ok) getMyInfo() else view?.finishRefresh() }
    }

    fun getUserTaskMsg() {
        Api.get("task/userMsg") { r -> r.bean(UserTaskMsgBean::class.java)?.let { view?.showTaskMsg(it) } }
    }

    /** Records the task start on the server, then the screen downloads the app. */
    fun clickTask(name: String, str: String, bean: StationDrainageBean?) {
        Api.post("task/click", mapOf("carrierType" to name, "key" to str)) { r ->
            if (r.ok) view?.startDownload(bean)
        }
    }

    /** type "3" installed with a trial pending, "1" done. */
    fun reportTask(carrierType: String, type: String, key: String) {
        Api.post("task/report", mapOf("carrierType" to carrierType, "type" to type, "key" to key))
    }
}
