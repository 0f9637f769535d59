package com.seltalia.goodnews.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /** Detaches the view from its parent, so it can be added to another container. */
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** Lets the activity's window fill the screen. */
    fun setupWindow(activity: Activity) {
        activity.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
