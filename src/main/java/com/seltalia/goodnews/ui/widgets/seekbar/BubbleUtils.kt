/*
 * Converts dp and sp to whole pixels with the system display metrics, dropping the fraction; e.g.
 * at density 1.5, 3 dp gives 4 px.
 */
package com.seltalia.goodnews.ui.widgets.seekbar

import android.content.res.Resources
import android.util.TypedValue

object BubbleUtils {
    fun dp2px(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()

    fun sp2px(sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics).toInt()
}
