/*
 * Hosts the app's three bottom tabs as fragments in content_layout. Each fragment is created on
 * first selection, and the tabs switch by hide/show so that the hidden fragments stay added. The
 * news tab is added in initData, while the tasks and my tabs require login and otherwise open
 * WxLoginActivity. A tab change comes from a bottom-bar click or from a "type" extra in
 * onNewIntent, and each select method writes AppConfig.currentTab and the selected state of the
 * tab icons. Tapping the tasks or my tab also reports read time through DataReportManager, and the
 * back key needs a second press within two seconds to exit the app.
 */
package com.seltalia.goodnews.ui.activitys

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.seltalia.goodnews.R
import com.seltalia.goodnews.WenshuApplication
import com.seltalia.goodnews.config.AppConfig
import com.seltalia.goodnews.manager.NewsTimeManager
import com.seltalia.goodnews.manager.DataReportManager
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.ui.activitys.base.BaseActivity
import com.seltalia.goodnews.ui.fragment.MyFragment
import com.seltalia.goodnews.ui.fragment.NewsFragment
import com.seltalia.goodnews.ui.fragment.TasksFragment
import com.seltalia.goodnews.ui.fragment.base.BaseFragment
import appframe.core.base.common.click.ClickUtils
import com.seltalia.oaid.MiitHelper

/**
 * @Description 主页
 */

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each tab fragment is created lazily and then reused, so switchFragment can show an instance
     * that is already added.
     */
    private var newsFragment: BaseFragment? = null
    private var tasksFragment: BaseFragment? = null
    private var myFragment: BaseFragment? = null
    /**
     * Holds the fragment now visible. switchFragment hides it, so it must be set, as
     * initDefaultTab does, before any switch.
     */
    private var currentFragment: BaseFragment? = null
    private var lastBackPressTime: Long = 0
    /**
     * Holds the read-time baseline; reportTimeIfNeeded resets it to 0 after each report.
     */
    private var lastReportTime = 0
    private var audioManager: AudioManager? = null

    private fun reportTimeIfNeeded() {
        // Skipped whenever ClickUtils.isFastClick returns true for the news tab view.
        if (ClickUtils.isFastClick(findViewById<LinearLayout>(R.id.tab_rl_one)))
            return
        // Because lastReportTime is set back to 0 after every report, the difference is the whole
        // current read time. For example, a read time of 25 is reported as 25, while a read time
        // of 8 is not reported, since only values above 10 pass.
        val time = NewsTimeManager.getInstance().getReadTime() - lastReportTime
        if(time > 10){
            lastReportTime = NewsTimeManager.getInstance().getReadTime()
            DataReportManager.getInstance().reportReadTime(lastReportTime)
            lastReportTime = 0
        }
    }

    private fun switchFragment(fragmentManager: FragmentManager, targetFragment: BaseFragment, tag: String) {
        // Reselecting the visible tab does nothing, which keeps the transaction below from hiding
        // and showing the same fragment.
        if (currentFragment === targetFragment) {
            return
        }
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // The fragment is added only when neither the instance nor a fragment with this tag is in
        // the manager; otherwise it is shown. The news fragment is added without a tag in
        // initDefaultTab, but isAdded is true for it, so it takes the show path.
        if (!targetFragment.isAdded() && fragmentManager.findFragmentByTag(tag) == null) {
            transaction
                    .hide(currentFragment!!)
                    .add(R.id.content_layout, targetFragment, tag)
                    .commitAllowingStateLoss()
        } else {
            transaction
                    .hide(currentFragment!!)
                    .show(targetFragment)
                    .commitAllowingStateLoss()
        }
        // Runs the committed transaction now rather than later, so isAdded and findFragmentByTag
        // are current if another tab is picked right away.
        supportFragmentManager.executePendingTransactions()
        currentFragment = targetFragment
    }

    private fun selectMyTab() {
        if (!UserManager.getInstance().isLogin) {
            startActivityWithoutBundle(WxLoginActivity::class.java)
            return
        }
        // This tab uses index 2, the tasks tab uses 1 and the news tab uses 0.
        AppConfig.currentTab = 2
        if (myFragment == null) {
            myFragment = MyFragment()
        }
        switchFragment(supportFragmentManager, myFragment!!, "FRAGMENT_TAG_FIVE")
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = false
        findViewById<TextView>(R.id.tab_tv_one).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
        findViewById<TextView>(R.id.tab_tv_four).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = true
        findViewById<TextView>(R.id.tab_tv_five).isSelected = true
    }

    /**
     * 初始化默认的Fragment
     */
    private fun initDefaultTab() {
        if (newsFragment == null) {
            newsFragment = NewsFragment()
        }
        AppConfig.currentTab = 0
        // Only the first call adds the fragment and sets currentFragment; later calls only reset
        // AppConfig.currentTab.
        if(!newsFragment!!.isAdded){
            findViewById<ImageView>(R.id.tab_iv_one).isSelected = true
            findViewById<TextView>(R.id.tab_tv_one).isSelected = true
            findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
            findViewById<TextView>(R.id.tab_tv_four).isSelected = false
            supportFragmentManager.beginTransaction().add(R.id.content_layout, newsFragment!!).commitAllowingStateLoss()
            currentFragment = newsFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Does not call super and writes nothing into outState, so the fragment manager saves no
     * fragments to restore into content_layout.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun initData() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        DataReportManager.getInstance().startReport()
        initDefaultTab()
        findViewById<LinearLayout>(R.id.tab_rl_one).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_four).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_five).setOnClickListener(this)
        if(!TextUtils.isEmpty(UserManager.getInstance().userId)){
            // The event report is sent only when a user id is already stored.
            DataReportManager.getInstance().reportEvent("", "", 4)
        }
        initOaid()
    }

    private fun initOaid(){
        try {
            // Failures in the device id lookup are printed and ignored, and the id is stored only
            // if the callback fires.
            val miit = MiitHelper(OaidIdsListener)
            miit.initDeviceIds(WenshuApplication.getContext())
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * A single shared callback that writes the received ids string to WenshuApplication.oaid.
     */
    private object OaidIdsListener : MiitHelper.IdsCallback {
        override fun OnIdsAvalid(ids: String) {
            WenshuApplication.oaid = ids
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_rl_one -> {
                selectNewsTab()
            }
            R.id.tab_rl_four -> {
                selectTasksTab()
                // Read time is reported after the tab switch, even when the switch was turned into
                // a login redirect.
                reportTimeIfNeeded()
                
            }
            R.id.tab_rl_five -> {
                selectMyTab()
                reportTimeIfNeeded()
            }
        }
    }

    override fun isTranslucent(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK ->
                if ((System.currentTimeMillis() - lastBackPressTime) < 2000) {
                    getBaseApplication().exitApp()
                } else {
                    showToast("再次点击退出" + getString(R.string.app_name))
                    lastBackPressTime = System.currentTimeMillis()
                }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // The volume keys change the music stream and show the system volume panel.
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return true
            }
        }

        // Every key, handled or not, is reported as consumed, so none reaches the default
        // handling; this also stops back from finishing the activity.
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // The type extra uses the same tags as switchFragment, and a missing or unknown value
            // leaves the tab unchanged.
            when(intent.getStringExtra("type")){
                "FRAGMENT_TAG_ONE" -> {
                    selectNewsTab()
                }
                "FRAGMENT_TAG_FOUR" -> {
                    selectTasksTab()
                }
                "FRAGMENT_TAG_FIVE" -> {
                    selectMyTab()
                }
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the loading state each time the activity comes back to the front.
        hideLoading()
    }

    fun selectNewsTab() {
        AppConfig.currentTab = 0
        if (newsFragment == null) {
            newsFragment = NewsFragment()
        }
        switchFragment(supportFragmentManager, newsFragment!!, "FRAGMENT_TAG_ONE")
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = true
        findViewById<TextView>(R.id.tab_tv_one).isSelected = true
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = false
        findViewById<TextView>(R.id.tab_tv_four).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
        findViewById<TextView>(R.id.tab_tv_five).isSelected = false
    }

    fun selectTasksTab() {
        // Without login the tab stays as it is, WxLoginActivity opens and AppConfig.currentTab is
        // not changed.
        if (!UserManager.getInstance().isLogin) {
            startActivityWithoutBundle(WxLoginActivity::class.java)
            return
        }
        AppConfig.currentTab = 1
        if (tasksFragment == null) {
            tasksFragment = TasksFragment()
        }
        switchFragment(supportFragmentManager, tasksFragment!!, "FRAGMENT_TAG_FOUR")
        findViewById<ImageView>(R.id.tab_iv_one).isSelected = false
        findViewById<TextView>(R.id.tab_tv_one).isSelected = false
        findViewById<ImageView>(R.id.tab_iv_four).isSelected = true
        findViewById<TextView>(R.id.tab_tv_four).isSelected = true
        findViewById<ImageView>(R.id.tab_iv_five).isSelected = false
        findViewById<TextView>(R.id.tab_tv_five).isSelected = false
    }
}
