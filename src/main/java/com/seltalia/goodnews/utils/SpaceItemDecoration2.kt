package com.seltalia.goodnews.utils

import android.content.res.Resources
import android.util.TypedValue

/** SpaceItemDecoration with the column and row gaps given in dp. */
class SpaceItemDecoration2(spanCount: Int, hSpaceDp: Float, vSpaceDp: Float) :
    SpaceItemDecoration(spanCount, dp(hSpaceDp), dp(vSpaceDp))

private fun dp(value: Float) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics).toInt()
