/*
 * Keeps the tabs in a list and their views in the strip in the same order. selected holds the
 * selection: the strip's dispatchDraw reads it to paint the indicator after the children, and
 * selectTab notifies the listeners, then scrolls. The indicator setters only store a value and
 * redraw the strip.
 */
package com.seltalia.goodnews.ui.widgets.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A scrolling strip of text tabs. Child 0 is the strip (a LinearLayout); each tab view is a
 * LinearLayout holding an icon slot (child 0, gone) and the title TextView (child 1). A tap or
 * Tab.select() selects a tab: the listeners hear onTabUnselected for the old one, then
 * onTabSelected, or onTabReselected when it already was selected. Adding tabs selects none.
 */
class TabLayout(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab?)
        fun onTabUnselected(tab: Tab?)
        fun onTabReselected(tab: Tab?)
    }

    inner class Tab {
        var position = -1
            internal set
        /**
         * The view is built with the tab, so text can be set before addTab.
         */
        internal val view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, 0, pad, 0)
            addView(ImageView(context).apply { visibility = View.GONE })
            addView(TextView(context).apply {
                setTextColor(Color.WHITE)
                textSize = 16f
            })
            setOnClickListener { select() }
        }

        fun setText(text: CharSequence): Tab {
            (view.getChildAt(1) as TextView).text = text
            return this
        }

        fun select() {
            selectTab(this)
        }
    }

    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var selected: Tab? = null
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var indicatorHeight = 0
    private var indicatorWidth = 0
    private var indicatorMarginBottom = 0

    /**
     * Drawing in the strip keeps the indicator in the strip's coordinates, so it scrolls with the
     * tabs and tabView.left can be used directly.
     */
    private val strip = object : LinearLayout(context) {
        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            val tabView = selected?.view ?: return
            // indicatorHeight starts at 0, so there is no indicator until a height is set.
            if (indicatorHeight <= 0) return
            // A zero width follows the tab's width; e.g. a 200 px tab with width 60 starts the bar
            // at left + 70.
            val w = if (indicatorWidth > 0) indicatorWidth else tabView.width
            val left = tabView.left + (tabView.width - w) / 2f
            val bottom = height - indicatorMarginBottom.toFloat()
            canvas.drawRect(left, bottom - indicatorHeight, left + w, bottom, indicatorPaint)
        }
    }

    /** 0 scrolls the tabs at their own width, 1 shares the width equally among them. */
    var tabMode = 0
        set(value) {
            field = value
            // fillViewport stretches the strip to the view's width so the weighted tabs have room
            // to share; existing tabs get new params so the change applies to them too.
            isFillViewport = value == 1
            tabs.forEach { it.view.layoutParams = tabParams() }
        }

    init {
        isHorizontalScrollBarEnabled = false
        strip.orientation = LinearLayout.HORIZONTAL
        addView(strip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    private fun tabParams() = if (tabMode == 1) {
        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
    } else {
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    fun newTab() = Tab()

    fun addTab(tab: Tab) {
        // No method removes tabs, so positions stay equal to list indices.
        tab.position = tabs.size
        tabs.add(tab)
        strip.addView(tab.view, tabParams())
    }

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    fun setSelectedTabIndicatorColor(color: Int) {
        indicatorPaint.color = color
        strip.invalidate()
    }

    fun setSelectedTabIndicatorHeight(height: Int) {
        indicatorHeight = height
        strip.invalidate()
    }

    fun setSelectedIndicatorWidth(width: Int) {
        indicatorWidth = width
        strip.invalidate()
    }

    fun setSelectedTabIndicatorMarginBottom(margin: Int) {
        indicatorMarginBottom = margin
        strip.invalidate()
    }

    private fun selectTab(tab: Tab) {
        val old = selected
        // Reselecting only notifies: no redraw or scroll.
        if (old === tab) {
            // The listener list is copied, so a listener may add another while being notified.
            listeners.toList().forEach { it.onTabReselected(tab) }
            return
        }
        selected = tab
        if (old != null) listeners.toList().forEach { it.onTabUnselected(old) }
        listeners.toList().forEach { it.onTabSelected(tab) }
        strip.invalidate()
        // Posted so the scroll runs once the tab view has its left and width; e.g. a 100 px tab at
        // left 500 in a 400 px view scrolls to 350, centring it.
        post { smoothScrollTo(tab.view.left - (width - tab.view.width) / 2, 0) }
    }
}
