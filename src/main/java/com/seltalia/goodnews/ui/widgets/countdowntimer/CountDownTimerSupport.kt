package com.seltalia.goodnews.ui.widgets.countdowntimer

import android.os.Handler
import android.os.Looper

/**
 * Counts [millis] down in steps of [interval] on the main looper: onTick(millis) at once, then
 * onTick with interval less each step while time is left (the last step may be shorter), and onFinish
 * when it reaches zero.
 * Example: (3000, 1000) ticks 3000, 2000, 1000 and finishes after three seconds.
 */
class CountDownTimerSupport(private val millis: Long, private val interval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnCountDownTimerListener? = null
    private var millisUntilFinished = 0L

    private val step = object : Runnable {
        override fun run() {
            if (millisUntilFinished <= 0) {
                listener?.onFinish()
                return
            }
            listener?.onTick(millisUntilFinished)
            val delay = minOf(interval, millisUntilFinished)
            millisUntilFinished -= delay
            handler.postDelayed(this, delay)
        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }

    fun start() {
        handler.removeCallbacks(step)
        millisUntilFinished = millis
        step.run()
    }

    fun stop() {
        handler.removeCallbacks(step)
    }
}
