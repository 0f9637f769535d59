/*
 * Loads sign/msg and passes it to SignView only when the answer parsed to a non-null bean and a
 * view is still attached; failures are silent.
 */
package com.seltalia.goodnews.presentation.presenter

import com.seltalia.goodnews.mvp.model.SignMsgBean
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter
import com.seltalia.goodnews.presentation.view.SignView

class SignPresenter : BasePresenter<SignView>() {

    fun getSignMsg() {
        Api.get("sign/msg") { r -> r.bean(SignMsgBean::class.java)?.let { view?.showSignMsg(it) } }
    }
}
