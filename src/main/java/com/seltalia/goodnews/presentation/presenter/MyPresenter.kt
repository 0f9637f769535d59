package com.seltalia.goodnews.presentation.presenter

import com.seltalia.goodnews.mvp.model.BannerBean
import com.seltalia.goodnews.mvp.model.MyInfo
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter
import com.seltalia.goodnews.presentation.view.MyView

/** The my tab: user info, promotions, hall message. */
class MyPresenter : BasePresenter<MyView>() {

    fun getMyInfo() {
        Api.get("user/info") { r ->
            if (r.ok) view?.onUserInfoLoaded(r.bean(MyInfo::class.java)) else view?.onUserInfoFailed()
        }
    }

    /** Without a user id: become a visitor, then load the user info. */
    fun loginAsVisitor() {
        visitorLogin { ok -> if (ok) getMyInfo() else view?.onUserInfoFailed() }
    }

    fun getBannerList() {
        Api.get("banner/list") { r -> if (r.ok) view?.onBannerLoaded(r.bean(BannerBean::class.java)) }
    }

    fun getUserTaskMsg() {
        Api.get("task/userMsg") { r -> r.bean(UserTaskMsgBean::class.java)?.let { view?.onUserTaskLoaded(it) } }
    }
}
