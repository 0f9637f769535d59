/*
 * Shows, updates and removes floating reward widgets over an activity's or fragment's view tree: a
 * bottom progress box, a timed red box with a countdown play view, and up to two floating bubbles
 * with their own countdowns. One instance holds the animation handles, timers and lifecycle
 * observers in fields, and show calls stop or unregister what the previous call left there before
 * starting their own. Each show method inflates its layout only when no view with its container id
 * is attached; otherwise it refreshes the attached one. The remove methods find the same ids and
 * detach the views. Lifecycle observers pause and resume the play view, pulses and timers as the
 * host changes state, and callers regain control through the click and countdown callbacks.
 */
package com.seltalia.goodnews.manager

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.msdk.adapter.util.UIUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.goodnews.R
import com.seltalia.goodnews.ui.widgets.CountDownVideoView
import com.seltalia.goodnews.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.goodnews.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.goodnews.utils.SpanUtils
import com.seltalia.goodnews.utils.TimeFormatter
import kotlin.LazyThreadSafetyMode
import kotlin.random.Random

/**
 * Callers reach it through getInstance. All boxes share the fields below, so stopAnimations stops
 * the latest pulse and slide-out whichever host started them.
 */
class RedPacketManager {

    companion object {
        /**
         * SYNCHRONIZED lazy makes concurrent first calls to getInstance build a single instance.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RedPacketManager()
        }

        fun getInstance() = lazyInstance.value
    }

    /**
     * Assigned only when the 200 ms post in startSlideOut or startPulse runs, so they can still be
     * null right after a start call.
     */
    private var slideOutAnimation: YoYo.YoYoString? = null
    private var pulseAnimation: YoYo.YoYoString? = null
    /**
     * Observers added by showRedBox and showRedBoxInFragment, kept so the next call can unregister
     * the previous one before adding its own.
     */
    private var redBoxObserver: LifecycleEventObserver? = null
    private var fragmentRedBoxObserver: LifecycleEventObserver? = null

    /**
     * Float animations of bubble 1 and 2; cancelled on a bubble click, by startBubbleAnimators and
     * by the stop methods.
     */
    private var firstBubbleAnimator: ObjectAnimator? = null
    private var secondBubbleAnimator: ObjectAnimator? = null

    /**
     * Timers of bubble 1 and 2, created only when showBubbles gets a count above zero.
     */
    private var firstCountDown: CountDownTimerSupport? = null
    private var secondCountDown: CountDownTimerSupport? = null

    /**
     * Cancels bubble 1's float as well as its timer, and detaches the listener that holds the
     * bubble's views before dropping the timer. Every step is null-checked, so it does nothing
     * when none is running.
     */
    private fun stopFirstCountDown() {
        firstBubbleAnimator?.cancel()
        firstBubbleAnimator = null
        firstCountDown?.stop()
        firstCountDown?.setOnCountDownTimerListener(null)
        firstCountDown = null
    }

    /**
     * Same steps as stopFirstCountDown, for bubble 2.
     */
    private fun stopSecondCountDown() {
        secondBubbleAnimator?.cancel()
        secondBubbleAnimator = null
        secondCountDown?.stop()
        secondCountDown?.setOnCountDownTimerListener(null)
        secondCountDown = null
    }

    /**
     * These fields hold the latest YoYo handles; an earlier pulse was stopped when it was replaced.
     */
    private fun stopAnimations() {
        pulseAnimation?.stop()
        pulseAnimation = null
        slideOutAnimation?.stop()
        slideOutAnimation = null
    }


    //底部小红框
    fun showRedBoxBottom(
        activity: AppCompatActivity,
        title: String,
        coin: String,
        di: String,
        complete: String,
        max: String,
        canPick: Boolean,
        clickCallBack: () -> Unit
    ) {
        // The container id decides between inflating a new box and refreshing the attached one, so
        // repeated calls never add a second box.
        val isViewExist = activity.findViewById<View>(R.id.red_box_bottom_container) != null
        val view = if (!isViewExist) {
            // Inflated without a parent; the layout params are set explicitly below before it is
            // added.
            activity.layoutInflater.inflate(R.layout.layout_red_box_bottom, null) as ViewGroup
        } else {
            activity.findViewById<ViewGroup>(R.id.red_box_bottom_container)!!
        }

        val tv2 = view.findViewById<TextView>(R.id.tv2)
        val tv3 = view.findViewById<TextView>(R.id.tv3)
        val tv4 = view.findViewById<TextView>(R.id.tv4)

        tv2.text = title

        // Builds the extra-reward line: fixed label, coin icon, coin amount, coupon icon, di
        // amount. The two color calls follow the two amounts.
        val ssbBuilder = SpanUtils().apply {
            append("额外奖励: ")
            appendImage(R.mipmap.ic_task_coin_small)
            append(" $coin  ")
            setForegroundColor(Color.parseColor("#FF3E43"))
            appendImage(R.mipmap.ic_task_item_coupon_small)
            append(" $di")
            setForegroundColor(Color.parseColor("#FF3E43"))
        }
        tv3.text = ssbBuilder.create()
        // Progress is the two strings joined with a slash as given, e.g. complete "3" and max "5"
        // give 3/5 after the label.
        tv4.text = "进度:" + complete + "/" + max

        val btnGo = view.findViewById<TextView>(R.id.btn_go)
        // canPick only picks the button label; the click reaches clickCallBack in both cases.
        if (canPick) {
            btnGo.text = "领奖励"
        } else {
            btnGo.text = "未达标"
        }
        // An attached box keeps its first click callback and layout; a later call changes only the
        // texts above.
        if (isViewExist) {
            return
        }
        btnGo.setOnClickListener { clickCallBack.invoke() }

        // Full width minus 20 dp on each side, 10 dp above the bottom edge.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.rightMargin = UIUtils.dp2px(activity, 20f)
        lp.leftMargin = UIUtils.dp2px(activity, 20f)
        lp.bottomMargin = UIUtils.dp2px(activity, 10f)
        lp.gravity = Gravity.BOTTOM or Gravity.END
        view.layoutParams = lp

        // Added to the first child of android.R.id.content, the same parent removeRedBoxBottom
        // detaches it from.
        val parentActivity = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup
        parentActivity.addView(view)
    }

    /**
     * Fragment form of showRedBoxBottom: same texts and early return, but the box goes into the
     * fragment's root view, and nothing is added when the fragment has no view.
     */
    fun showRedBoxBottomInFragment(
        fragment: Fragment,
        title: String,
        coin: String,
        di: String,
        complete: String,
        max: String,
        canPick: Boolean,
        clickCallBack: () -> Unit
    ) {
        val isViewExist = fragment.view?.findViewById<ViewGroup>(R.id.red_box_bottom_container) != null
        val view = if (!isViewExist) {
            fragment.layoutInflater.inflate(R.layout.layout_red_box_bottom, null) as ViewGroup
        } else {
            fragment.view!!.findViewById<ViewGroup>(R.id.red_box_bottom_container)!!
        }

        val tv2 = view.findViewById<TextView>(R.id.tv2)
        val tv3 = view.findViewById<TextView>(R.id.tv3)
        val tv4 = view.findViewById<TextView>(R.id.tv4)

        tv2.text = title

        val ssbBuilder = SpanUtils().apply {
            append("额外奖励: ")
            appendImage(R.mipmap.ic_task_coin_small)
            append(" $coin  ")
            setForegroundColor(Color.parseColor("#FF3E43"))
            appendImage(R.mipmap.ic_task_item_coupon_small)
            append(" $di")
            setForegroundColor(Color.parseColor("#FF3E43"))
        }
        tv3.text = ssbBuilder.create()
        tv4.text = "进度:" + complete + "/" + max

        val btnGo = view.findViewById<TextView>(R.id.btn_go)
        if (canPick) {
            btnGo.text = "领奖励"
        } else {
            btnGo.text = "未达标"
        }
        if (isViewExist) {
            return
        }
        btnGo.setOnClickListener { clickCallBack.invoke() }

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // requireContext throws when the fragment is not attached to a context.
        lp.rightMargin = UIUtils.dp2px(fragment.requireContext(), 20f)
        lp.leftMargin = UIUtils.dp2px(fragment.requireContext(), 20f)
        lp.bottomMargin = UIUtils.dp2px(fragment.requireContext(), 10f)
        lp.gravity = Gravity.BOTTOM or Gravity.END
        view.layoutParams = lp

        // The root view is cast to ViewGroup; a root that is not one makes the cast throw.
        fragment.view?.let {
            (it as ViewGroup).addView(view)
        }
    }


    // 定时红包
    fun showRedBox(
        activity: AppCompatActivity,
        backTime: Int,
        startAuto: Boolean,
        isAdReady: Boolean,
        reward_quantity: Int,
        clickCallBack: () -> Unit,
        countDownCallBack: () -> Unit
    ) {
        // Unlike the bottom box, a reused red box still gets fresh texts, layout params, listeners
        // and a new lifecycle observer on every call, which replaces the previous one.
        val isViewExist = activity.findViewById<View>(R.id.red_box_container) != null
        // A fresh red box is inflated only when no red_box_container is attached.
        val view = if (!isViewExist) {
            activity.layoutInflater.inflate(R.layout.layout_red_box, null) as ViewGroup
        } else {
            activity.findViewById<ViewGroup>(R.id.red_box_container)!!
        }

        val bv = view.findViewById<View>(R.id.bv)
        val playView = view.findViewById<CountDownVideoView>(R.id.llPlay)
        val tvBubble = view.findViewById<TextView>(R.id.tv_bubble)
        val tv_packet_coin = view.findViewById<TextView>(R.id.tv_packet_coin)
        val tv_reward_num = view.findViewById<TextView>(R.id.tv_reward_num)
        // The coin label becomes "+" and reward_quantity plus the unit text, e.g. 30 gives +30,
        // and progress resets to 0/1 with bv hidden until the finish or the non-auto path shows
        // it.
        tv_packet_coin.text = "+$reward_quantity" + "金币"
        tv_reward_num.text = "0/1"
        bv.visibility = View.GONE

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 220 dp above the bottom, 10 dp from the end.
        lp.bottomMargin = UIUtils.dp2px(activity, 220f)
        lp.rightMargin = UIUtils.dp2px(activity, 10f)
        lp.gravity = Gravity.BOTTOM or Gravity.END
        view.layoutParams = lp

        // A reused box gets the new layout params too, but is added to the parent only once.
        if (!isViewExist) {
            val parentActivity =
                (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup
            parentActivity.addView(view)
        }

        // Captured by both the finish listener and the observer of this call: true once the
        // countdown finished, so a later ON_RESUME restarts the pulse and the red box display.
        var isResumeAuto = false

        playView.setTime(backTime)
        // Replaces any finish listener an earlier call set on a reused play view.
        playView.setCountDownVideoListener(object : CountDownVideoView.CountDownVideoListener {
            override fun finish() {
                // On finish: progress becomes 1/1, bv and the coin label show, NewsTimeManager
                // timing stops, the play view stops and shows its red box, pulse and slide-out
                // start, and countDownCallBack runs last.
                isResumeAuto = true
                tv_reward_num.text = "1/1"
                tvBubble.text = "点击领取金币"
                bv.visibility = View.VISIBLE
                tv_packet_coin.visibility = View.VISIBLE
                NewsTimeManager.getInstance().stopTiming()
                playView.stop()
                playView.showRedbox()
                startPulse(bv)
                startSlideOut(tv_packet_coin)
                countDownCallBack.invoke()
            }
        })
        // Removes the previous call's observer from this activity's lifecycle before adding the
        // new one, so one set of pause and resume handlers acts on the box.
        redBoxObserver?.let { activity.lifecycle.removeObserver(it) }
        // An observer added to an already resumed lifecycle receives ON_CREATE, ON_START and
        // ON_RESUME at once, so playView.resume runs right away; isResumeAuto is still false then,
        // so that replay starts no pulse.
        activity.lifecycle.addObserver(
            object : LifecycleEventObserver {
                override fun onStateChanged(
                    source: LifecycleOwner,
                    event: Lifecycle.Event
                ) {

                    if (event == Lifecycle.Event.ON_RESUME) {
                        playView.resume()
                        if (isResumeAuto) {
                            startPulse(bv)
                            playView.showRedbox()
                        }
                    } else if (event == Lifecycle.Event.ON_PAUSE) {
                        // On pause the coin label hides and the shared animations stop, including
                        // a pulse another box started.
                        playView.pause()
                        tv_packet_coin.visibility = View.GONE
                        stopAnimations()
                        playView.stopRedbox()
                    }
                }
            }.also { redBoxObserver = it }
        )

        // clickCallBack fires only while isPlaying is false; clicks during the countdown are
        // ignored.
        playView.setOnClickListener {
            if (!playView.isPlaying) {
                clickCallBack.invoke()
            }
        }

        // startAuto runs the countdown; otherwise the box shows the finished 1/1 state at once.
        if (startAuto) {
            playView.start()
        } else {
            tv_reward_num.text = "1/1"
            // With an ad ready, showRedbox runs 200 ms later on the main looper; without one the
            // red box is not shown and the bubble gets the alternative text.
            if (isAdReady) {
                tvBubble.text = "点击领取金币"
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        playView.showRedbox()
                    },
                    200
                )
            } else {
                tvBubble.text = "请更换一篇"
            }
            bv.visibility = View.VISIBLE
            startPulse(bv)
        }
    }

    /**
     * Fragment form with no countdown: isAdReady alone picks 1/1 or 0/1 and the bubble text, and
     * an attached box only gets those texts.
     */
    fun showRedBoxInFragment(fragment: Fragment, isAdReady: Boolean, clickCallBack: () -> Unit) {
        val isViewExist = fragment.view?.findViewById<ViewGroup>(R.id.red_box_container) != null
        val view = if (!isViewExist) {
            fragment.layoutInflater.inflate(R.layout.layout_red_box, null) as ViewGroup
        } else {
            fragment.view!!.findViewById<ViewGroup>(R.id.red_box_container)!!
        }

        val tv_bubble = view.findViewById<TextView>(R.id.tv_bubble)
        val tv_reward_num = view.findViewById<TextView>(R.id.tv_reward_num)

        if (isAdReady) {
            tv_reward_num.text = "1/1"
            tv_bubble.text = "请领取奖励"
        } else {
            tv_reward_num.text = "0/1"
            tv_bubble.text = "阅读一条资讯"
        }

        if (isViewExist) {
            return
        }
        val rotateBg = view.findViewById<View>(R.id.bv)
        val playView: LinearLayout = view.findViewById<CountDownVideoView>(R.id.llPlay)

        // Fixes the play view at 50 by 50 dp with LinearLayout params.
        val llPlayLP = LinearLayout.LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f),
        )
        playView.layoutParams = llPlayLP

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 150 dp above the bottom and flush with the end, since the right margin is 0 dp.
        lp.bottomMargin = UIUtils.dp2px(fragment.requireContext(), 150f)
        lp.rightMargin = UIUtils.dp2px(fragment.requireContext(), 0f)
        lp.gravity = Gravity.BOTTOM or Gravity.END
        view.layoutParams = lp

        rotateBg.visibility = View.VISIBLE
        fragment.view?.let {
            (it as ViewGroup).addView(view)
        }

        playView.setOnClickListener { clickCallBack.invoke() }
        // The pulse runs between ON_START and ON_STOP and restarts on each return to the started
        // state. The observer of an earlier, removed red box is dropped.
        fragmentRedBoxObserver?.let { fragment.lifecycle.removeObserver(it) }
        // An observer added to a started lifecycle receives the missed ON_START, so the pulse
        // begins at once when the fragment is already started.
        fragment.lifecycle.addObserver(
            LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        startPulse(rotateBg)
                    }
                    Lifecycle.Event.ON_STOP -> {
                        stopAnimations()

                    }
                    else -> {

                    }
                }
            }.also { fragmentRedBoxObserver = it }
        )
    }

    /**
     * Returns without touching anything when neither bubble is shown, so an attached bubble view
     * stays as it was.
     */
    fun showBubbles(fragment: Fragment, showBubble1: Boolean, showBubble2: Boolean, countDown1: Int, countDown2: Int, clickCallBack: (clickBubbleNum: Int) -> Unit) {
        if (!showBubble1 && !showBubble2) {
            return
        }
        // Each call inflates a new bubble layout; an attached one is swapped out at the end.
        val view = fragment.layoutInflater.inflate(R.layout.view_bubble, null) as FrameLayout
        val fl_bubble1 = view.findViewById<FrameLayout>(R.id.fl_bubble1)
        val fl_bubble2 = view.findViewById<FrameLayout>(R.id.fl_bubble2)
        val tv_bubble1 = view.findViewById<TextView>(R.id.tv_bubble1)
        val tv_bubble2 = view.findViewById<TextView>(R.id.tv_bubble2)

        // Both bubbles start disabled; each is enabled here when its count is zero or below, or
        // later by its timer's onFinish.
        fl_bubble1.isEnabled = false
        fl_bubble2.isEnabled = false

        if (showBubble1) {
            fl_bubble1.visibility = View.VISIBLE
        } else {
            fl_bubble1.visibility = View.GONE
        }

        if (showBubble2) {
            fl_bubble2.visibility = View.VISIBLE
        } else {
            fl_bubble2.visibility = View.GONE
        }

        // A positive count, e.g. 90, restarts bubble 1's timer at 90000 ms with 1000 ms ticks; the
        // timer runs even when the bubble is hidden.
        if (countDown1 > 0) {
            stopFirstCountDown()
            startFirstCountDown(fl_bubble1, tv_bubble1, countDown1.toLong())
        } else {
            fl_bubble1.isEnabled = true
            tv_bubble1.text = "立即领取"
        }

        if (countDown2 > 0) {
            stopSecondCountDown()
            startSecondCountDown(fl_bubble2, tv_bubble2, countDown2.toLong())
        } else {
            fl_bubble2.isEnabled = true
            tv_bubble2.text = "立即领取"
        }

        // Cancels the previous floats and starts new ones for both bubbles, hidden ones included.
        startBubbleAnimators(fl_bubble1, fl_bubble2)

        val lp1 = FrameLayout.LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        val lp2 = FrameLayout.LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        // bubble positions are randomized a little on every show
        lp1.topMargin = UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(50) + 10).toFloat())
        // Ranges in dp: bubble 1 top 10..59 and left 30..49; bubble 2 top 100..149, end 30..49 and
        // bottom 50.
        lp1.leftMargin = UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(20) + 30).toFloat())
        lp2.topMargin = UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(50) + 100).toFloat())
        lp2.gravity = Gravity.END
        lp2.rightMargin = UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(20) + 30).toFloat())
        lp2.bottomMargin = UIUtils.dp2px(fragment.requireContext(), 50f)
        fl_bubble1.layoutParams = lp1
        fl_bubble2.layoutParams = lp2

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The whole bubble layer spans the width and sits 100..119 dp below the top of the
        // fragment root.
        lp.topMargin = UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(20) + 100).toFloat())
        view.layoutParams = lp

        // A click cancels the float and hides the bubble; the callback gets 1 or 2 to tell which
        // bubble it was.
        fl_bubble1.setOnClickListener {
            firstBubbleAnimator?.cancel()
            fl_bubble1.visibility = View.GONE
            clickCallBack.invoke(1)
        }

        fl_bubble2.setOnClickListener {
            secondBubbleAnimator?.cancel()
            fl_bubble2.visibility = View.GONE
            clickCallBack.invoke(2)
        }

        // ON_PAUSE stops both timers and floats; nothing restarts them on resume, so the bubbles
        // keep their last text and enabled state until showBubbles runs again.
        fragment.lifecycle.addObserver(
            LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        stopFirstCountDown()
                        stopSecondCountDown()
                    }
                    else -> {

                    }
                }
            }
        )

        // An attached bubble_view is removed before the new layer is added; both branches add it,
        // and nothing is added when the fragment has no view.
        val isViewExist = fragment.view?.findViewById<FrameLayout>(R.id.bubble_view) != null
        if (isViewExist) {
            val oldView =  fragment.view!!.findViewById<ViewGroup>(R.id.bubble_view)!!
            (fragment.view as ViewGroup).removeView(oldView)
            fragment.view?.let {
                (it as ViewGroup).addView(view)
            }
        } else {
            fragment.view?.let {
                (it as ViewGroup).addView(view)
            }
        }
    }

    /**
     * Finds the bottom box by id and detaches it from the parent showRedBoxBottom used; does
     * nothing when it is absent.
     */
    fun removeRedBoxBottom(activity: AppCompatActivity) {
        if (activity.findViewById<View>(R.id.red_box_bottom_container) != null) {
            val view = activity.findViewById<ViewGroup>(R.id.red_box_bottom_container)
            val parentActivity =
                (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup
            parentActivity.removeView(view)
        }
    }

    /**
     * Fragment form: detaches the bottom box from the fragment's root view when present.
     */
    fun removeRedBoxBottomFromFragment(fragment: Fragment) {
        val isViewExist = fragment.view?.findViewById<ViewGroup>(R.id.red_box_bottom_container) != null
        if (isViewExist) {
            val view = fragment.view!!.findViewById<ViewGroup>(R.id.red_box_bottom_container)!!
            (fragment.view as ViewGroup).removeView(view)
        }
    }

    /**
     * Detaches only the bubble layer; its timers and floats keep running until the fragment pauses
     * or showBubbles replaces them.
     */
    fun removeBubbleViewFromFragment(fragment: Fragment) {
        val isViewExist = fragment.view?.findViewById<ViewGroup>(R.id.bubble_view) != null
        if (isViewExist) {
            val view = fragment.view!!.findViewById<ViewGroup>(R.id.bubble_view)!!
            (fragment.view as ViewGroup).removeView(view)
        }
    }

    /**
     * Only detaches the view; redBoxObserver stays registered and the shared animations are not
     * stopped here.
     */
    fun removeRedBox(activity: AppCompatActivity) {
        if (activity.findViewById<View>(R.id.red_box_container) != null) {
            val view = activity.findViewById<ViewGroup>(R.id.red_box_container)!!
            val parentActivity =
                (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup
            parentActivity.removeView(view)
        }
    }

    /**
     * Fragment form of removeRedBox; fragmentRedBoxObserver stays registered.
     */
    fun removeRedBoxFromFragment(fragment: Fragment) {
        val isViewExist = fragment.view?.findViewById<ViewGroup>(R.id.red_box_container) != null
        if (isViewExist) {
            val view = fragment.view!!.findViewById<ViewGroup>(R.id.red_box_container)!!
            (fragment.view as ViewGroup).removeView(view)
        }
    }

    /**
     * Bubble 1 floats 18.7 px each way over 2400 ms, bubble 2 17 px over 2200 ms, so the two drift
     * out of step.
     */
    private fun startBubbleAnimators(fl_bubble1: View, fl_bubble2: View) {
        firstBubbleAnimator?.cancel()
        secondBubbleAnimator?.cancel()
        firstBubbleAnimator = createBubbleAnimator(fl_bubble1, 18.7f, 2400)
        secondBubbleAnimator = createBubbleAnimator(fl_bubble2, 17f, 2200)
    }

    /**
     * The slide-out starts 200 ms after the call on the target's queue and runs once; its handle
     * is stored for stopAnimations.
     */
    private fun startSlideOut(target: View) {
        target.postDelayed(
            {
                slideOutAnimation = YoYo.with(Techniques.SlideOutUp).duration(1500).playOn(target)
            },
            200
        )
    }

    /**
     * The handle is stored only when the posted block runs, 200 ms after the call.
     */
    private fun startPulse(target: View) {
        target.postDelayed(
            {
                // Repeats without end until stopAnimations, or the next pulse, stops the handle saved
                // here.
                pulseAnimation?.stop()
                pulseAnimation = YoYo.with(Techniques.Pulse).duration(1000).repeat(YoYo.INFINITE).playOn(target)
            },
            200
        )
    }

    /**
     * Animates translationY from target.y - height to target.y + height and back, in pixels. For
     * example, y 100 and height 17 give 83, 117, 83. View.y is top plus the current translation,
     * so the values depend on when this runs. REVERSE with INFINITE replays that symmetric path
     * until the animator is cancelled.
     */
    private fun createBubbleAnimator(target: View, height: Float, duration: Int): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, "translationY", target.y - height, target.y + height, target.y - height)
        animator.duration = duration.toLong()
        animator.interpolator = LinearInterpolator()
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
        return animator
    }

    /**
     * Seconds become milliseconds, e.g. 5 gives 5000 ms with 1000 ms ticks. onTick passes the
     * remaining ms as Int to TimeFormatter, and onFinish enables the bubble and sets the ready
     * label.
     */
    private fun startFirstCountDown(fl_bubble1: View, tv_bubble1: TextView, time: Long) {
        fl_bubble1.isClickable = false
        firstCountDown = CountDownTimerSupport(time * 1000, 1000)
        firstCountDown!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                tv_bubble1.text = TimeFormatter.formatCountDown(millisUntilFinished.toInt())
            }
            override fun onFinish() {
                fl_bubble1.isEnabled = true
                tv_bubble1.text = "立即领取"
            }
        })
        firstCountDown!!.start()
    }

    /**
     * Same steps as startFirstCountDown for bubble 2, stored in secondCountDown.
     */
    private fun startSecondCountDown(fl_bubble2: View, tv_bubble2: TextView, time: Long) {
        fl_bubble2.isClickable = false
        secondCountDown = CountDownTimerSupport(time * 1000, 1000)
        secondCountDown!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                tv_bubble2.text = TimeFormatter.formatCountDown(millisUntilFinished.toInt())
            }
            override fun onFinish() {
                fl_bubble2.isEnabled = true
                tv_bubble2.text = "立即领取"
            }
        })
        secondCountDown!!.start()
    }

}
