package com.seltalia.goodnews.mvp.presenters

import com.seltalia.goodnews.mvp.model.SonChallengePageMsgBean
import com.seltalia.goodnews.mvp.views.ChallengePageView
import com.seltalia.goodnews.net.Api
import com.seltalia.goodnews.net.BasePresenter

/** The invite page: valid invites and the two claim slots. */
class InvitePresenter : BasePresenter<ChallengePageView>() {

    fun loadChallengePage() {
        Api.get("invite/page") { r -> r.bean(SonChallengePageMsgBean::class.java)?.let { view?.updateInfo(it) } }
    }

    /** Claims slot [index] (1 or 2), then reloads the page. */
    fun receiveAward(index: Int) {
        Api.post("invite/receive", mapOf("index" to index)) { r -> if (r.ok) loadChallengePage() }
    }
}
