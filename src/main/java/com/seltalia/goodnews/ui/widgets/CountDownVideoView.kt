/*
 * Counts down on the main looper in 100 ms steps and draws the progress. start resets the
 * remaining time to the total from setTime and posts a step; each step lowers the remaining time
 * and redraws, and the step that reaches zero calls finish. onDraw derives the ring from
 * totalMillis, leftMillis and redbox.
 */
package com.seltalia.goodnews.ui.widgets

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The red box's countdown: a ring that fills while the time set by setTime runs, around a red
 * packet. finish() is called when the time runs out; pause/resume hold and continue the count.
 * showRedbox shows the full ring and shakes the packet until stopRedbox.
 */
class CountDownVideoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface CountDownVideoListener {
        fun finish()
    }

    private val ticker = Handler(Looper.getMainLooper())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var listener: CountDownVideoListener? = null
    private var totalMillis = 0L
    private var leftMillis = 0L
    private var paused = false
    private var redbox = false
    private var shake: ObjectAnimator? = null

    var isPlaying = false
        private set

    /**
     * A total that is not a multiple of STEP ends on the step that passes zero, e.g. 250 ms
     * finishes on the third run at -50.
     */
    private val tick = object : Runnable {
        override fun run() {
            leftMillis -= STEP
            invalidate()
            if (leftMillis > 0) {
                ticker.postDelayed(this, STEP)
            } else {
                isPlaying = false
                listener?.finish()
            }
        }
    }

    init {
        setWillNotDraw(false)
    }

    /**
     * Does not stop a running count; ticking goes on from the new total.
     */
    fun setTime(seconds: Int) {
        totalMillis = seconds * 1000L
        leftMillis = totalMillis
        invalidate()
    }

    fun setCountDownVideoListener(listener: CountDownVideoListener) {
        this.listener = listener
    }

    /**
     * The pending step is removed first so two never run at once; the full ring and the shake are
     * cleared.
     */
    fun start() {
        ticker.removeCallbacks(tick)
        stopRedbox()
        redbox = false
        leftMillis = totalMillis
        paused = false
        isPlaying = true
        ticker.postDelayed(tick, STEP)
    }

    fun pause() {
        // The partial step is dropped, so resume waits a full STEP again.
        if (isPlaying && !paused) {
            paused = true
            ticker.removeCallbacks(tick)
        }
    }

    fun resume() {
        if (isPlaying && paused) {
            paused = false
            ticker.postDelayed(tick, STEP)
        }
    }

    fun stop() {
        ticker.removeCallbacks(tick)
        paused = false
        isPlaying = false
    }

    fun showRedbox() {
        redbox = true
        invalidate()
        // Only one shake animator runs; repeat calls just redraw.
        if (shake == null) {
            shake = ObjectAnimator.ofFloat(this, "rotation", 0f, -12f, 12f, 0f).apply {
                duration = 800
                repeatCount = ValueAnimator.INFINITE
                start()
            }
        }
    }

    fun stopRedbox() {
        shake?.cancel()
        shake = null
        // cancel leaves the view at its current angle, so rotation is reset here.
        rotation = 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        if (size <= 0f) return
        val cx = width / 2f
        val cy = height / 2f
        val stroke = size / 12f
        // the packet
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#E8453C")
        rect.set(cx - size * 0.21f, cy - size * 0.28f, cx + size * 0.21f, cy + size * 0.28f)
        canvas.drawRoundRect(rect, stroke, stroke, paint)
        paint.color = Color.parseColor("#FFD36B")
        canvas.drawCircle(cx, cy - size * 0.06f, size * (if (redbox) 0.12f else 0.09f), paint)
        // the ring: track, then the elapsed part
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        // Inset by a full stroke width, more than the half stroke needs, so the ring stays inside
        // the view.
        rect.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke)
        paint.color = Color.parseColor("#33000000")
        canvas.drawOval(rect, paint)
        val done = when {
            redbox -> 1f
            // Clamped because leftMillis ends below zero; e.g. total 10000 with 2500 left gives
            // 0.75, which is 270 degrees.
            totalMillis > 0 -> (totalMillis - leftMillis).coerceIn(0L, totalMillis) / totalMillis.toFloat()
            else -> 0f
        }
        paint.color = Color.parseColor("#FFC107")
        // -90 starts the arc at the top, and it grows clockwise.
        canvas.drawArc(rect, -90f, 360f * done, false, paint)
    }

    private companion object {
        const val STEP = 100L
    }
}
