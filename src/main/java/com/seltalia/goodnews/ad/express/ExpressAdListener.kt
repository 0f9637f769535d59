package com.seltalia.goodnews.ad.express

import android.widget.FrameLayout

/** Events of an express (banner) ad; the view is the ad to put into the screen's container. */
interface ExpressAdListener {
    fun loadSuccess(view: FrameLayout?)

    fun loadFail()

    /** The return value is not used. */
    fun renderSuccess(view: FrameLayout?): Boolean
}
