/*
 * Drives a task screen that shows the user's balance, a sign-in week grid and a list of tasks. On
 * resume, when AppConfig.appStatus is 1, it asks TaskPresenter for user info, or to log in when
 * there is no user id. showMyInfo fills the views and then requests task messages, which arrive in
 * showTaskMsg and are copied into AdConfigManager. startDownload begins an APK download and an
 * InstallWatcher whose install callback reports the task, and caches a "DRAINAGE" record when the
 * task has a seconds value. checkDrainage reads that record on each resume and reports it once
 * AppLaunchManager says the app has been used long enough.
 */
package com.seltalia.goodnews.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.goodnews.R
import com.seltalia.goodnews.config.AppConfig
import com.seltalia.goodnews.contract.presenter.TaskPresenter
import com.seltalia.goodnews.contract.view.TaskView
import com.seltalia.goodnews.common.watch.InstallWatcher
import com.seltalia.goodnews.recycler.adapter.SignAdapter
import com.seltalia.goodnews.recycler.adapter.TaskAdapter
import com.seltalia.goodnews.manager.AdConfigManager
import com.seltalia.goodnews.manager.AppLaunchManager
import com.seltalia.goodnews.manager.DownloadApkManager
import com.seltalia.goodnews.manager.UserManager
import com.seltalia.goodnews.mvp.model.MyInfo
import com.seltalia.goodnews.mvp.model.StationDrainageBean
import com.seltalia.goodnews.mvp.model.UserTaskMsgBean
import com.seltalia.goodnews.mvp.model.WeekMsg
import com.seltalia.goodnews.ui.activitys.CouponsRecordActivity
import com.seltalia.goodnews.ui.activitys.WithdrawActivity
import com.seltalia.goodnews.ui.activitys.WrapperActivity
import com.seltalia.goodnews.ui.fragment.base.BaseFragment
import com.seltalia.goodnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.goodnews.utils.CacheManager
import com.seltalia.goodnews.utils.SpaceItemDecoration
import com.seltalia.goodnews.utils.SpanUtils
import com.seltalia.library.net.netstatus.NetUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import appframe.core.base.common.click.ClickUtils
import library.common.base.core.util.fromJson
import library.common.base.core.util.toJson

class TasksFragment
    : BaseFragment(), TaskView, View.OnClickListener,
    OnRefreshListener {

    // Created in initRecyclerViews, so it is null until initData has run; filled by showMyInfo.
    private var taskAdapter: TaskAdapter? = null

    // Starts with no data; updateSignView supplies the week list and the completed count.
    private var signAdapter: SignAdapter? = null

    // At most one watcher runs at a time: startWatcher only builds one when this is null, and
    // dismissWatcher stops it and clears it.
    private var installWatcher: InstallWatcher? = null

    // attachView in initData and detachView in onDestroy bracket the presenter's use of this view.
    private val tasksPresenter by lazy { TaskPresenter() }

    // Set by startDownload before the watcher starts, because the install callback reads this
    // value and pkgKey when it caches and reports.
    private var pkgName = ""

    private var pkgKey = ""

    // The presenter is attached before the views get listeners, so a refresh or click can't reach
    // a presenter that has no view.
    override fun initData() {
        tasksPresenter.attachView(this)
        initView()
    }

    /**初始化*/
    private fun initView() {
        // requireView throws if the fragment has no view, so initData must run after the view is
        // created.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item)?.setOnRefreshListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_tasks_drawcash)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_task_sign)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_task_coupons)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_task_sign)?.setOnClickListener(this)
        initRecyclerViews()
    }

    // Reports a timed download task only after its app has been used enough. The record stays
    // cached across resumes until isAppUsedEnough returns true; then it is reported with type "1"
    // and removed, so it is reported only once.
    private fun checkDrainage() {
        val json = CacheManager.getInstance().getString("DRAINAGE")
        if (!TextUtils.isEmpty(json)) {
            val hashMap = json.fromJson(HashMap::class.java) as HashMap<String, Any>
            // There is no catch here, so a record missing pkgName or pkgKey makes these casts
            // throw.
            val pkg = hashMap["pkgName"] as String
            // Falls back to 0 when seconds is missing or was not parsed as an Int.
            val seconds = (hashMap["seconds"] as? Int) ?: 0
            val pkgKey = hashMap["pkgKey"] as String
            if (AppLaunchManager.isAppUsedEnough(pkg, seconds)) {
                tasksPresenter.reportTask("FIRSTDOWNLOADS", "1", pkgKey)
                CacheManager.getInstance().remove("DRAINAGE")
            }
        }
    }

    private fun initRecyclerViews() {
        requireView().findViewById<RecyclerView>(R.id.recy_tasks)?.addItemDecoration(
            SpaceItemDecoration(
                1,
                BubbleUtils.dp2px(
                    10
                )
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recy_tasks)?.setItemViewCacheSize(10)
        taskAdapter = TaskAdapter(mContext)
        requireView().findViewById<RecyclerView>(R.id.recy_tasks)?.adapter = taskAdapter
        // A missing bean, carrierType or key is passed to the presenter as an empty string.
        taskAdapter?.setOnTaskClickListener(object : TaskAdapter.TaskClickListener {
            override fun onTaskClick(bean: StationDrainageBean?) {
                tasksPresenter.clickTask(bean?.carrierType ?: "", bean?.key ?: "", bean)
            }
        })
        // The sign-in grid has seven columns.
        requireView().findViewById<RecyclerView>(R.id.rv_task_sign)?.layoutManager = GridLayoutManager(mContext, 7)
        signAdapter = SignAdapter(mContext, null, 0)
        requireView().findViewById<RecyclerView>(R.id.rv_task_sign)?.adapter = signAdapter
    }

    /**销毁轮询*/
    private fun dismissWatcher() {
        installWatcher?.stop()
        installWatcher = null
    }

    /**开启轮询获取安装进度*/
    private fun startWatcher(bean: StationDrainageBean?) {
        // Does nothing if the activity is finishing or a watcher is already running; startDownload
        // calls dismissWatcher first so a new download replaces the old watcher.
        if (!requireActivity().isFinishing && installWatcher == null) {
            installWatcher = InstallWatcher(mContext, object : InstallWatcher.InstallListener {
                override fun installSuc(pkg: String?) {
                    if (pkg != null) {
                        try {
                            // A bean with seconds 60 gives type "3" and caches a record for
                            // checkDrainage; seconds 0 or null gives type "1" with no record.
                            val type = if ((bean?.seconds ?: 0) > 0) "3" else "1"
                            if ("3" == type) {
                                val map = HashMap<String, Any?>()
                                map["pkgName"] = pkgName
                                map["seconds"] = bean?.seconds ?: 0
                                map["pkgKey"] = bean?.key
                                CacheManager.getInstance().putString("DRAINAGE", map.toJson())
                            }
                            // If anything above throws, the exception is only printed and
                            // dismissWatcher is not reached, so the watcher keeps running.
                            tasksPresenter.reportTask("FIRSTDOWNLOADS", type, pkgKey)
                            dismissWatcher()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
            installWatcher?.start()
        }
    }

    private fun updateSignView(week: Int, data: List<WeekMsg>?) {
        signAdapter?.setData(data)
        signAdapter?.setWeekComplete(week)
        // Uses the nullable view, so nothing is notified once the fragment's view is gone.
        view?.findViewById<RecyclerView>(R.id.rv_task_sign)?.adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_tasks
    }

    // Ignored unless appStatus is 1 and the activity exists and is not finishing; the remaining
    // video count changes only when the GROMORE rule is present.
    override fun showTaskMsg(data: UserTaskMsgBean) {
        val activity = getActivity()
        if (AppConfig.appStatus == 1) {
            if (activity == null) return
            if (activity.isFinishing) return
            data.vedioRules?.getGROMORE_VEDIO()?.let { AppConfig.remainingVideoCount = it.surplus }
            AdConfigManager.setVideoRateInVideoAndFull(data.vedioRateInVedioAndFull)
            AdConfigManager.setCashOutInsertScreenRate(data.cashOutInsertScreenRate)
            AdConfigManager.setGromoreConfig(data.gromoreAppid, data.gromoreAdcodes)
            AdConfigManager.setGromoreFlag(data.gromoreFlagBean)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showMyInfo(info: MyInfo?) {
        val activity = getActivity()
        if (AppConfig.appStatus == 1) {
            if (activity == null) return
            if (activity.isFinishing) return
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item)?.finishRefresh(true)
            tasksPresenter.getUserTaskMsg()
            // The number shown is 365 minus info.complete, so 100 completed days shows 265; a null
            // info or complete throws here.
            requireView().findViewById<TextView>(R.id.tv_task_sign_hint)?.text = "${"\u8fd8\u9700\u8fde\u7eed\u7b7e\u5230"}${365 - info!!.complete!!}${"\u5929"}${"\uff0c\u76f4\u63a5\u5230\u8d26"}"
            // The coin text comes first and the cash text second, each followed by its own size
            // call: 24sp, then 14sp.
            requireView().findViewById<TextView>(R.id.tv_task_gold)?.text = SpanUtils().apply {
                append(info.userMsg?.coin.toString())
                setFontSize(BubbleUtils.sp2px(24))
                append("${info.userMsg!!.cash}")
                setFontSize(BubbleUtils.sp2px(14))
            }.create()
            requireView().findViewById<TextView>(R.id.tv_task_coupons)?.text = "${info.userMsg?.diamonds}${"\u5f20"}"
            taskAdapter?.setData(info.autoList)
            requireView().findViewById<RecyclerView>(R.id.recy_tasks)?.adapter?.notifyDataSetChanged()
            // Throws if weekComplete is null.
            updateSignView(info.weekComplete!!, data = info.weekMsg)
        }
    }

    // The failure path, which ends the pull-to-refresh as unsuccessful under the same activity
    // checks as showMyInfo.
    override fun finishRefresh() {
        val activity = getActivity()
        if (AppConfig.appStatus == 1) {
            if (activity == null) return
            if (activity.isFinishing) return
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item)?.finishRefresh(false)
        }
    }

    override fun onClick(v: View?) {
        // Repeated taps on the same view id are dropped; when the network is down, a toast is
        // shown and no screen opens.
        if (ClickUtils.isFastClick(v?.id)) return
        if (!NetUtils.isNetworkConnected(context)) {
            showToast("")
            return
        }
        when (v?.id) {
            R.id.tv_task_sign,
            R.id.ll_task_sign -> {
                val bundle = Bundle()
                // The sign-in entries open WrapperActivity with wrapper_type 4.
                bundle.putInt("wrapper_type", 4)
                startActivityWithBundle(WrapperActivity::class.java, bundle)
            }
            R.id.ll_tasks_drawcash -> {
                startActivityWithoutBundle(WithdrawActivity::class.java)
            }
            R.id.ll_task_coupons -> {
                startActivityWithoutBundle(CouponsRecordActivity::class.java)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running install watcher so its callback can't report after the presenter is
        // detached.
        dismissWatcher()
        tasksPresenter.detachView()
    }

    // Hiding or showing the fragment is routed to onPause or onResume, so showing it again
    // triggers a new fetch and drainage check.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.appStatus == 1) {
            // Returns early when ClickUtils.isFastClick is true for the draw-cash view id, the
            // same check onClick applies to taps.
            if (ClickUtils.isFastClick(view?.findViewById<LinearLayout>(R.id.ll_tasks_drawcash)?.id)) return
            if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
                tasksPresenter.getMyInfo()
            } else {
                tasksPresenter.login()
            }
            // Runs on every qualifying resume, after the info or login request has been sent.
            checkDrainage()
        }
    }

    // Pull-to-refresh takes the same branch as onResume but does not check appStatus.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            tasksPresenter.getMyInfo()
        } else {
            tasksPresenter.login()
        }
    }

    // Stores the key and package for the install callback, starts the download, then replaces any
    // earlier watcher with one bound to this bean.
    override fun startDownload(bean: StationDrainageBean?) {
        pkgKey = bean?.key ?: ""
        pkgName = bean?.pkg ?: ""
        DownloadApkManager.getInstance().download(requireActivity(), bean?.downloadUrl ?: "", pkgName)
        dismissWatcher()
        startWatcher(bean)
    }

}
