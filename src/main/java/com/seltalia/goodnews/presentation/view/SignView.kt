/*
 * SignPresenter calls showSignMsg on the main thread, never with null.
 */
package com.seltalia.goodnews.presentation.view

import com.seltalia.goodnews.mvp.model.SignMsgBean

interface SignView {
    fun showSignMsg(signMsg: SignMsgBean)
}
