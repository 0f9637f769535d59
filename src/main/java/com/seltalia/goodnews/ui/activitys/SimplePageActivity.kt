package com.seltalia.goodnews.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.goodnews.R
import com.seltalia.goodnews.ui.activitys.base.BaseActivity

/**
 * A screen in its plainest form: a title bar whose back icon closes the screen, a text line and a
 * container below it. The screens that other screens open, but that have no layout of their own,
 * extend it.
 */
abstract class SimplePageActivity(private val title: String = "") : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_simple_page

    override fun initData() {
        setPageTitle(title)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
    }

    protected fun setPageTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    /** Shows [text] below the title bar. */
    protected fun showText(text: String) {
        val textView = findViewById<TextView>(R.id.tv_simple_text)
        textView.text = text
        textView.visibility = View.VISIBLE
    }
}
