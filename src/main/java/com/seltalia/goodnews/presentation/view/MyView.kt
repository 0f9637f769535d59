/*
 * Callbacks from MyPresenter on the main thread; onBannerLoaded and onUserInfoLoaded may get null,
 * but onUserTaskLoaded never does.
 */
package com.seltalia.goodnews.presentation.view

import com.seltalia.goodnews.mvp.model.BannerBean
import com.seltalia.goodnews.mvp.model.MyInfo
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean

interface MyView {
    fun onBannerLoaded(bannerBean: BannerBean?)
    fun onUserTaskLoaded(data: UserTaskMsgBean)
    fun onUserInfoLoaded(data: MyInfo?)
    fun onUserInfoFailed()
}
