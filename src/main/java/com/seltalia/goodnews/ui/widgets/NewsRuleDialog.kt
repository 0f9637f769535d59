package com.seltalia.goodnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.seltalia.goodnews.R

/** The rules of the news red box, closed by its button. */
class NewsRuleDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_news_rule)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<View>(R.id.tv_rule_close).setOnClickListener { dismiss() }
    }
}
