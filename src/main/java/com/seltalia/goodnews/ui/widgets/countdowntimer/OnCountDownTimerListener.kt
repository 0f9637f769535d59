/*
 * Callbacks of CountDownTimerSupport, called on the main looper.
 */
package com.seltalia.goodnews.ui.widgets.countdowntimer

interface OnCountDownTimerListener {
    fun onTick(millisUntilFinished: Long)
    fun onFinish()
}
