package com.seltalia.library.base

import androidx.appcompat.app.AppCompatActivity
import com.seltalia.goodnews.R

/**
 * Activity base that plays the exit animation of the screen's transition mode when it finishes.
 */
abstract class BaseAppCompatActivity : AppCompatActivity() {

    enum class TransitionMode { BOTTOM, SCALE }

    /** The exit animation of this screen, or null for the system default. */
    open fun getOverridePendingTransitionMode(): TransitionMode? = null

    /** Whether finish() plays the animation of getOverridePendingTransitionMode(). */
    open fun toggleOverridePendingTransition(): Boolean = false

    override fun finish() {
        super.finish()
        if (toggleOverridePendingTransition()) {
            when (getOverridePendingTransitionMode()) {
                TransitionMode.BOTTOM -> overridePendingTransition(0, R.anim.push_bottom_out)
                TransitionMode.SCALE -> overridePendingTransition(0, R.anim.scale_out)
                null -> {}
            }
        }
    }
}
