/*
 * A title-less dialog on the share layout; each setter fills one of its views, so the setters can
 * be called in any order after construction.
 */
package com.seltalia.goodnews.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.goodnews.R
import common.lib.core.util.ImageLoader

/**
 * The invite share card: the inviter's avatar, a title, the invite text and a mark under it.
 */
class ShareDialog(private val activity: Activity) : Dialog(activity) {

    init {
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_share)
    }

    fun setShareAvatar(url: String) {
        ImageLoader.loadImage(activity, url, findViewById<ImageView>(R.id.iv_share_avatar), R.mipmap.icon_my, R.mipmap.icon_my)
    }

    fun setShareTitle(title: String) {
        findViewById<TextView>(R.id.tv_share_title).text = title
    }

    fun setShareContent(content: String) {
        findViewById<TextView>(R.id.tv_share_content).text = content
    }

    fun setShareMark(mark: String) {
        findViewById<TextView>(R.id.tv_share_mark).text = mark
    }
}
