/*
 * Called by InvitePresenter on the main thread with a non-null page.
 */
package com.seltalia.goodnews.mvp.views

import com.seltalia.goodnews.mvp.model.SonChallengePageMsgBean

interface ChallengePageView {
    fun updateInfo(data: SonChallengePageMsgBean)
}
